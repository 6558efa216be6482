/*
 * Builds a provider package for tests. Callers register providers, each with an optional map of
 * template IDs per client type. add writes providers.xml and the icon files into a random
 * temporary folder, zips the folder next to itself, and deletes the folder. When a test HTTP
 * server is set, the zip is served there and the download host and port system properties are set.
 * remove deletes the zip and clears those properties.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.commons.io.file.ZipFileHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.dcpi.DcpiSpecs;
import com.lanvalix.fsc.destiny.util.marc.BibType;
import com.lanvalix.fsc.destiny.util.testhttpserver.TestHttpFileServer;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

public class TestDigitalContentProviderZipFile implements ITestWrapper {
    
    private File file = null;
    /**
     * add never fills this; it holds only what setZipFile stores.
     */
    private ZipFile zipFile = null;
    private List<TestDigitalContentProvider> providers = new ArrayList<TestDigitalContentProvider>();
    private TestHttpFileServer server = null;
    /**
     * Keyed by the provider object; a null value means the provider gets no TEMPLATE elements.
     */
    private Map<TestDigitalContentProvider,Map<DcpiSpecs.ClientType, Long>> templateMap = new HashMap<TestDigitalContentProvider, Map<DcpiSpecs.ClientType, Long>>();

    public void addDigitalContentProvider(TestDigitalContentProvider vo, Map<DcpiSpecs.ClientType, Long> providerTemplates) {
        // The map entry is written before the null check, so for a null provider it is stored and
        // then NullPointerException is thrown. Adding the same provider twice lists it twice, and
        // the map keeps only the last template map.
        templateMap.put(vo, providerTemplates);
        if (vo != null) {
            providers.add(vo);

        }
        else {
            throw new NullPointerException("Cannot add a null for provider.");
        }
    }

    public void addDigitalContentProvider(TestDigitalContentProvider vo) {
        addDigitalContentProvider(vo, null);
    }

    public void setTestHttpFileServer(TestHttpFileServer server) {
        this.server = server;
    }
    
    @Override
    public void add(Long siteID, Connection conn) throws Exception {

        // Five random characters under the system temp directory, so separate runs normally get
        // separate folders.
        File tempFolder = new File(FileHelper.getTmpDir() + "/" + RandomHelper.getASCII7String(5));
        tempFolder.mkdirs();

        StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xml.append("<PROVIDERS>");

        try {
            boolean foundCustom = false;

            for (TestDigitalContentProvider vo : providers) {

                xml.append("  <PROVIDER>");

                // Only the first custom provider is written as the placeholder name CUSTOM, with
                // no match data or icon paths. For example, with custom providers A and B, A
                // becomes CUSTOM and B is written in full like a non-custom provider.
                if (!foundCustom && vo.isCustom()) {

                    foundCustom = true;
                    xml.append("    <NAME><![CDATA[CUSTOM]]></NAME>");
                }
                else {

                    xml.append("    <NAME><![CDATA[" + vo.getName() + "]]></NAME>");
                    
                    Iterator<TestDigitalContentProviderMatchData> itr = vo.getMatchDatas().iterator();
                    
                    while (itr.hasNext()) {
                        
                        TestDigitalContentProviderMatchData md = itr.next();
                        
                        
                        // One MATCHDATA element per entry, in list order. The numeric bib type is
                        // converted through BibType.getBibTypeALT with a null second argument, and
                        // the values go into CDATA without escaping.
                        xml.append("    <MATCHDATA>")
                           .append("    <BIBTYPE><![CDATA["+ BibType.getBibTypeALT(md.getBibType(), null)+ "]]></BIBTYPE>")
                           .append("    <TAGNUMBER><![CDATA["+ md.getTagNumber()+ "]]></TAGNUMBER>")
                           .append("    <SUBFIELD_CODE><![CDATA["+ md.getSubfield()+ "]]></SUBFIELD_CODE>")
                           .append("    <SUBFIELD_DATA><![CDATA["+ md.getDetectionData()+ "]]></SUBFIELD_DATA>")
                           .append("    </MATCHDATA>");
                        
                    }
                    
                    xml.append("    <ICON_PATH_SMALL><![CDATA[" + vo.getIconPathSmall() + "]]></ICON_PATH_SMALL>")
                       .append("    <ICON_PATH_LARGE><![CDATA[" + vo.getIconPathLarge() + "]]></ICON_PATH_LARGE>");
                }

                // Only the DESTINY_CLASSIC and DESTINY_QUEST entries are written, in that order;
                // any other client-type keys in the map are ignored.
                Map<DcpiSpecs.ClientType, Long> providerTemplates = templateMap.get(vo);
                
                if ((providerTemplates!= null) && providerTemplates.containsKey(DcpiSpecs.ClientType.DESTINY_CLASSIC)) {
                    xml.append("    <TEMPLATE type=\"" + DcpiSpecs.ClientType.DESTINY_CLASSIC.name() + "\"><![CDATA[" + providerTemplates.get(DcpiSpecs.ClientType.DESTINY_CLASSIC) + "]]></TEMPLATE>");
                }
                
                if ((providerTemplates!= null) && providerTemplates.containsKey(DcpiSpecs.ClientType.DESTINY_QUEST)) {
                    xml.append("    <TEMPLATE type=\"" + DcpiSpecs.ClientType.DESTINY_QUEST.name() + "\"><![CDATA[" + providerTemplates.get(DcpiSpecs.ClientType.DESTINY_QUEST) + "]]></TEMPLATE>");
                }
                
                xml.append("  </PROVIDER>");

                // Runs for the CUSTOM placeholder too, so its icons land in the zip even though
                // its XML lists no icon paths. Relative icon paths keep their subfolders inside
                // the temporary folder.
                if (vo.isCreateImageFiles()) {
                    File smallImg = new File(tempFolder, vo.getIconPathSmall());
                    smallImg.getParentFile().mkdirs();
                    FileHelper.write("SMALL", smallImg, "UTF-8", false);
                    File largeImg = new File(tempFolder, vo.getIconPathLarge());
                    largeImg.getParentFile().mkdirs();
                    FileHelper.write("LARGE", largeImg, "UTF-8", false);
                }

            }

            xml.append("</PROVIDERS>");

            FileHelper.write(xml.toString(), new File(tempFolder, "providers.xml"), "UTF-8", false);

            // The zip is a sibling of the temporary folder, for example "/tmp/abcde.zip" next to
            // "/tmp/abcde", so deleting the folder in the finally block leaves the zip in place.
            file = new File(tempFolder.getAbsolutePath() + ".zip");

            ZipFileHelper.zipDirectory(tempFolder.getAbsolutePath(), file.getAbsolutePath(), null, null);

            if (server != null) {
                // Serves the zip at a fixed path and points the download host and port properties
                // at the local server.
                server.addFilePath("/public/rest/digitalProviders/providers.zip", file, "application/zip");
                UtilTestSetup.setTestingSystemProperty("DIGITAL_CONTENT_PROVIDER_DOWNLOAD_HOST", "127.0.0.1");
                UtilTestSetup.setTestingSystemProperty("DIGITAL_CONTENT_PROVIDER_DOWNLOAD_PORT", String.valueOf(server.getPort()));
            }

        }
        finally {
            // Removes the temporary folder whether zipping succeeded or failed.
            FileHelper.deleteDirectoryAndContents(tempFolder);
        }

    }

    @Override
    public void remove() {
        
        try {
            
            // Deletes only the zip file; the system properties are cleared only when a server was
            // set, matching the case in which add set them.
            FileHelper.deleteNoThrow(getFile());
            
            if (server != null) {
                UtilTestSetup.removeTestingSystemProperty("DIGITAL_CONTENT_PROVIDER_DOWNLOAD_HOST");
                UtilTestSetup.removeTestingSystemProperty("DIGITAL_CONTENT_PROVIDER_DOWNLOAD_PORT");
            }
            
        }
        catch(Exception ex) {}
    }
    
    public void reloadFromEntity() throws Exception {
    }

    @Override
    public String getCleanupName() {
        return "DigitalContentProviderZipFile";
    }

    @Override
    public boolean isDistrictObject() {
        return true;
    }

    public ZipFile getZipFile() {
        return zipFile;
    }

    public void setZipFile(ZipFile zipFile) {
        this.zipFile = zipFile;
    }
    
    public File getFile() {
        return file;
    }
    
    public void setFile(File file) {
        this.file = file;
    }
    
}
