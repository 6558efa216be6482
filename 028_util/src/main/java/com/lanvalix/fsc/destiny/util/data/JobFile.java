package com.lanvalix.fsc.destiny.util.data;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.URLHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A file a job reads or writes, inside the current district's resource folder, with the name the
 * user gave it and its kind. A job keeps its list as XML in one column (toXML / fromXML), each
 * file by its path relative to the district's folder.
 */
public class JobFile extends File {

    private static final long serialVersionUID = 1L;

    /** The folder, under the district's folder, that copies of outside files go to. */
    private static final String DEFAULT_UPLOAD_FOLDER = "DefaultDistrictUpload";

    /** A path that lies outside the district's resource folder. */
    public static class PathOutsideContextException extends IllegalArgumentException {

        private static final long serialVersionUID = 1L;

        public PathOutsideContextException(String message) {
            super(message);
        }
    }

    private final String userDefinedName;
    private final int fileType;

    public JobFile(String fileName) {
        this(fileName, null, 0);
    }

    public JobFile(String fileName, String userDefinedName) {
        this(fileName, userDefinedName, 0);
    }

    /**
     * @param fileName a path in the district's folder, or relative to it ("\" or "/")
     * @param userDefinedName the name shown to the user; null for the file's own name
     * @throws PathOutsideContextException when the path leads out of the district's folder
     */
    public JobFile(String fileName, String userDefinedName, int fileType) {
        super(fixupPathForDistrictResourceContext(fileName));
        this.userDefinedName = userDefinedName != null ? userDefinedName : getName();
        this.fileType = fileType;
    }

    /** @return the current district's resource folder. */
    public static String getBasePath() {
        String path = URLHelper.getDistrictResourcesPath();
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    public static String fixupPathForDistrictResourceContext_Testing(String path) {
        return fixupPathForDistrictResourceContext(path);
    }

    /**
     * @return the canonical path of the file: a path in the district's folder as it is, any other
     * one taken relative to it. A leading separator alone does not make a path absolute (as on
     * Windows, where only a drive does) unless its first folder exists on this machine.
     */
    private static String fixupPathForDistrictResourceContext(String path) {
        String p = path.replace('\\', '/');
        try {
            File base = new File(getBasePath()).getCanonicalFile();
            File file = new File(p);
            if (!isAbsoluteHere(file)) {
                file = new File(base, p);
            }
            String canonical = file.getCanonicalPath();
            if (!canonical.startsWith(base.getPath() + File.separator)) {
                throw new PathOutsideContextException(path + " is not in the district's folder " + base);
            }
            return canonical;
        } catch (IOException ex) {
            throw new PathOutsideContextException(path + " can not be resolved: " + ex.getMessage());
        }
    }

    private static boolean isAbsoluteHere(File file) {
        if (!file.isAbsolute()) {
            return false;
        }
        File top = file;
        while (top.getParentFile() != null && top.getParentFile().getParentFile() != null) {
            top = top.getParentFile();
        }
        return top.exists();
    }

    public String getFileName() {
        return getName();
    }

    public String getUserDefinedName() {
        return userDefinedName;
    }

    public int getFileType() {
        return fileType;
    }

    /** @return the path relative to the district's folder, with "\" between folders. */
    public String getRelativePathFromDistrictResources() {
        try {
            String base = new File(getBasePath()).getCanonicalPath();
            return getCanonicalPath().substring(base.length() + 1).replace(File.separatorChar, '\\');
        } catch (IOException ex) {
            throw new PathOutsideContextException(getPath() + " can not be resolved: " + ex.getMessage());
        }
    }

    /** @return a copy, under a new name ending in the file's name, of a file in the default upload folder. */
    public static JobFile clonePhysicalFile(String path) throws IOException {
        File source = new File(path);
        return copy(source, new File(getBasePath(), DEFAULT_UPLOAD_FOLDER), source.getName());
    }

    /** @return a copy of the job file beside it, under a new name ending in its name, with its user's name. */
    public static JobFile cloneJobFile(JobFile original) throws IOException {
        return copy(original, original.getParentFile(), original.getUserDefinedName());
    }

    private static JobFile copy(File source, File folder, String userDefinedName) throws IOException {
        if (!source.isFile()) {
            throw new FileNotFoundException(source.getPath());
        }
        folder.mkdirs();
        File target = File.createTempFile("copy", "_" + source.getName(), folder);
        if (!FileHelper.copyFile(source, target)) {
            throw new IOException("Can not copy " + source + " to " + target);
        }
        return new JobFile(target.getPath(), userDefinedName);
    }

    /** @return a new empty file in the district's temporary folder. */
    public static JobFile createTempEmptyFile() throws IOException {
        return createTempFile("empty", ".txt", null, "", null);
    }

    /** @return the named file, emptied, as an input file with the user's name. */
    public static JobFile createTempEmptyInputFile(String path, String userDefinedName) throws IOException {
        return write(new JobFile(path, userDefinedName), "", null);
    }

    /** @return a new file in the district's temporary folder with one barcode a line. */
    public static JobFile createTempBarcodeFile(String[] barcodes) throws IOException {
        return createTempFile("barcodes", ".txt", null, lines(barcodes), "windows-1252");
    }

    public static JobFile createTempBarcodeInputFile(String path, String userDefinedName, String[] barcodes) throws IOException {
        return write(new JobFile(path, userDefinedName), lines(barcodes), "windows-1252");
    }

    /** @return a new file in the district's temporary folder holding the XML in the encoding. */
    public static JobFile createTempJobXMLFileForImporting(String xml, String encoding) throws IOException {
        return createTempFile("import", ".xml", null, declared(xml, encoding), encoding);
    }

    public static JobFile createTempJobXMLFileForImporting(String path, String userDefinedName, String xml, String encoding)
        throws IOException {
        return write(new JobFile(path, userDefinedName), declared(xml, encoding), encoding);
    }

    /** @return the XML with a declaration naming its encoding, so that a parser reads it back right. */
    private static String declared(String xml, String encoding) {
        return xml.startsWith("<?xml") ? xml : "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>" + xml;
    }

    private static String lines(String[] lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line).append("\r\n");
        }
        return sb.toString();
    }

    private static JobFile createTempFile(String prefix, String suffix, String userDefinedName, String text, String encoding)
        throws IOException {
        File folder = new File(getBasePath(), "temp");
        folder.mkdirs();
        return write(new JobFile(File.createTempFile(prefix, suffix, folder).getPath(), userDefinedName), text, encoding);
    }

    private static JobFile write(JobFile file, String text, String encoding) throws IOException {
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), text.getBytes(encoding == null ? "UTF-8" : encoding));
        return file;
    }

    /** @return the files as the XML text a job stores. */
    public static String toXML(JobFile[] files) throws BaseException {
        StringBuilder sb = new StringBuilder("<JobFiles>\n");
        for (JobFile file : files) {
            sb.append("   <JobFile filetype=\"").append(file.fileType).append("\">\n")
                .append("      <UserDefinedName>").append(escape(file.userDefinedName)).append("</UserDefinedName>\n")
                .append("      <RelativePathFromDistrictResources>").append(escape(file.getRelativePathFromDistrictResources()))
                .append("</RelativePathFromDistrictResources>\n")
                .append("   </JobFile>\n");
        }
        return sb.append("</JobFiles>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** @return the files of XML written by toXML. */
    public static JobFile[] fromXML(String xml) throws BaseException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
            NodeList nodes = doc.getElementsByTagName("JobFile");
            JobFile[] files = new JobFile[nodes.getLength()];
            for (int i = 0; i < files.length; i++) {
                Element e = (Element) nodes.item(i);
                files[i] = new JobFile(text(e, "RelativePathFromDistrictResources"), text(e, "UserDefinedName"),
                                       Integer.parseInt(e.getAttribute("filetype")));
            }
            return files;
        } catch (Exception ex) {
            throw new BaseException("Failed to read the job files of " + xml, ex);
        }
    }

    private static String text(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() == 0 ? null : list.item(0).getTextContent();
    }

    @Override
    public String toString() {
        return getPath() + " (" + userDefinedName + ")";
    }
}
