package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.DestinyLoad;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetSystemDateJoin;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetTemplateGroup;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMasterSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.CircPolicy;
import com.lanvalix.fsc.destiny.entity.ejb3.CircPolicySpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.CircType;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigDistrict;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.DistrictSystemDate;
import com.lanvalix.fsc.destiny.entity.ejb3.FineType;
import com.lanvalix.fsc.destiny.entity.ejb3.FineTypeVO;
import com.lanvalix.fsc.destiny.entity.ejb3.MediaBibTypeCircPolicy;
import com.lanvalix.fsc.destiny.entity.ejb3.MediaBibTypeCircPolicyVO;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronType;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronTypeSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.Role;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.SystemDate;
import com.lanvalix.fsc.destiny.entity.ejb3.SystemDateSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.SystemDateVO;
import com.lanvalix.fsc.destiny.entity.ejb3.TextbookClasses;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.DueDateHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;
import com.lanvalix.fsc.destiny.util.UtilDestinyLoad;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * Stateless session bean; the REQUIRED attribute makes every business method join the caller's
 * container transaction, or start one if there is none, so the entity calls and raw JDBC writes in
 * one method run in that same transaction context.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class DestinyLoadEJBBean extends SessionBase implements DestinyLoadEJB, DestinyLoadEJBLocal {
	/**
	 * Each name becomes one fine type per site in destinyLoadStockFineTypes, created in this array
	 * order.
	 */
	public static final String[] DEFAULT_FINE_TYPES = new String[] { "Broken Binding", "Excessive Writing", "Missing Barcode", "Torn Pages", "Water Damage", };

	/**
	 * Builds eleven sample titles at the site: books 1 to 10 get one copy each and book 11 gets
	 * three, so thirteen copies in all, every one on the site's "Regular" circ type. All bib IDs
	 * are gathered and keyword-indexed in a single call at the end, after every copy has been
	 * saved.
	 */
	@Override
	public void destinyLoadStockBibCopy(Long siteID) throws Exception {
		Long circTypeIDRegular = null;

		Long bibID = null;
		// Counts copies saved so far and is used only to build "T n" barcodes; it goes up after
		// every copy, including those with fixed barcodes.
		long copiesAdded = 0;

		// The match on the description is exact and case-sensitive and stops at the first hit. A
		// district media site stocked by destinyLoadStockCircTypes gets "System Default" instead,
		// so unless it has another type named "Regular", this method throws before it creates
		// anything.
		Collection<CircType> coll = CircType.findCircTypeBySite(siteID);

		for (CircType circType : coll) {
			if ("Regular".equals(circType.getCircTypeDescription())) {
				circTypeIDRegular = circType.getCircTypeID();
				break;
			}
		}

		if (circTypeIDRegular == null) {
			throw new BaseException("Didn't find Regular circ type (siteID: " + siteID + ")");
		}

		// Holds the ID of every title created below so that KeywordUtil.indexMarcOffline can index
		// them together once all copies exist.
		ArrayList bibIDList = new ArrayList();

		// Each title follows the same order: create the BibMaster, load its MARC record, attach it
		// to the site, then read its bibID for the copy and for the index list.
		BibMaster bibMaster = BibMaster.createBibMaster();

		// UPDATE BIB 1 MARC DATA

		BibMarc marc = new BibMarc(
				"<marc leader=\"00000nam          a45000\"><tag number=\"245\" indicator1=\"0\" indicator2=\"0\" tagID=\"0\"><subfield code=\"a\">The Red Badge of Courage</subfield></tag><tag number=\"100\" indicator1=\"0\" indicator2=\"0\" tagID=\"1\"><subfield code=\"a\">Crane, Stephen</subfield></tag></marc>");
		bibMaster.updateMARCData(marc);

		BibMasterSpecs.attachSite(bibMaster, siteID);

		// EJBHelper.update returns the instance that goes on to be used, so the result is assigned
		// back before getBibID is read.
		bibMaster = EJBHelper.update(bibMaster);

		bibID = bibMaster.getBibID();
		bibIDList.add(bibID);

		// COPY for BIB 1
		Copy copy = CopySpecs.createInstance(siteID, bibID, "T " + (copiesAdded + 1), false);
		// Barcode is "T 1" because copiesAdded is still 0 when it is built. The copy is set to
		// available on the Regular circ type, then saved, and the returned instance replaces the
		// local one.
		copy.setStatus(CopySpecs.STATUS_AVAILABLE);
		copy.setCircTypeID(circTypeIDRegular);
		copy.setCallNumber("FIC CRA");
		copy = EJBHelper.update(copy);
		copiesAdded++;

		// Book Number 2

		bibMaster = BibMaster.createBibMaster();

		// UPDATE BIB 2 MARC DATA

		marc = new BibMarc(
				"<marc leader=\"00000nam          a45000\"><tag number=\"245\" indicator1=\"0\" indicator2=\"0\" tagID=\"0\"><subfield code=\"a\">The first book of facts and how to find them.</subfield></tag><tag number=\"100\" indicator1=\"0\" indicator2=\"0\" tagID=\"1\"><subfield code=\"a\">Whitney, David C.</subfield></tag></marc>");

		// Title 2 repeats the title 1 steps; its copy gets barcode "T 2" since copiesAdded is 1 at
		// that point.
		bibMaster.updateMARCData(marc);

		BibMasterSpecs.attachSite(bibMaster, siteID);

		bibID = bibMaster.getBibID();
		bibIDList.add(bibID);

		// COPY for BIB 2
		copy = CopySpecs.createInstance(siteID, bibID, "T " + (copiesAdded + 1), false);
		// Status, circ type and call number are set before the update so they go out in the same
		// save.
		copy.setStatus(CopySpecs.STATUS_AVAILABLE);
		copy.setCircTypeID(circTypeIDRegular);
		copy.setCallNumber("001.4 WHI");
		copy = EJBHelper.update(copy);
		copiesAdded++;

		// Book Number 3
		bibMaster = BibMaster.createBibMaster();

		// UPDATE BIB 3 MARC DATA
		marc = new BibMarc(
				"<marc leader=\"00000nam          a45000\"><tag number=\"245\" indicator1=\"0\" indicator2=\"0\" tagID=\"0\"><subfield code=\"a\">What can she be? :</subfield><subfield code=\"b\">A computer scientist /</subfield><subfield code=\"c\">Gloria and Esther Goldreich.</subfield></tag><tag number=\"100\" indicator1=\"0\" indicator2=\"0\" tagID=\"1\"><subfield code=\"a\">Goldreich, Gloria.</subfield></tag></marc>");
		// Titles 3 and 4 follow the same pattern, and their copies get "T 3" and "T 4".
		bibMaster.updateMARCData(marc);

		BibMasterSpecs.attachSite(bibMaster, siteID);

		bibID = bibMaster.getBibID();
		bibIDList.add(bibID);

		// COPY for Book 3
		copy = CopySpecs.createInstance(siteID, bibID, "T " + (copiesAdded + 1), false);
		copy.setStatus(CopySpecs.STATUS_AVAILABLE);
		copy.setCircTypeID(circTypeIDRegular);
		copy.setCallNumber("001.6 GOL");
		copy = EJBHelper.update(copy);
		copiesAdded++;

		// Book Number 4
		bibMaster = BibMaster.createBibMaster();

		// UPDATE BIB 4 MARC DATA
		marc = new BibMarc(
				"<marc leader=\"00000nam          a45000\"><tag number=\"245\" indicator1=\"0\" indicator2=\"0\" tagID=\"0\"><subfield code=\"a\">Lens and shutter :</subfield><subfield code=\"a\">an introduction to photography.</subfield></tag><tag number=\"100\" indicator1=\"0\" indicator2=\"0\" tagID=\"1\"><subfield code=\"a\">Weiss, Harvey.</subfield></tag></marc>");
		bibMaster.updateMARCData(marc);

		BibMasterSpecs.attachSite(bibMaster, siteID);

		bibID = bibMaster.getBibID();
		bibIDList.add(bibID);

		// COPY for Book 4
		copy = CopySpecs.createInstance(siteID, bibID, "T " + (copiesAdded + 1), false);
		copy.setStatus(CopySpecs.STATUS_AVAILABLE);
		copy.setCircTypeID(circTypeIDRegular);
		copy.setCallNumber("770 WEI");
		copy = EJBHelper.update(copy);
		copiesAdded++;

		// Book Number 5
		bibMaster = BibMaster.createBibMaster();

		// UPDATE BIB 5 MARC DATA
		marc = new BibMarc(
				"<marc leader=\"00000nam          a45000\"><tag number=\"245\" indicator1=\"1\" indicator2=\"0\" tagID=\"0\"><subfield code=\"a\">Graphs.</subfield></tag><tag number=\"100\" indicator1=\"0\" indicator2=\"0\" tagID=\"1\"><subfield code=\"a\">Weiss, Harvey.</subfield></tag></marc>");
		bibMaster.updateMARCData(marc);

		BibMasterSpecs.attachSite(bibMaster, siteID);

		bibID = bibMaster.getBibID();
		bibIDList.add(bibID);

		// COPY for Book 5
		copy = CopySpecs.createInstance(siteID, bibID, "0033317", false);
		// Titles 5 to 10 use fixed barcodes instead of "T n", yet copiesAdded still rises by one
		// for each, so after title 10 it is 10 and the three copies of title 11 become "T 11", "T
		// 12" and "T 13".
		copy.setStatus(CopySpecs.STATUS_AVAILABLE);
		copy.setCircTypeID(circTypeIDRegular);
		copy.setCallNumber("001.4 CAT");
		copy = EJBHelper.update(copy);
		copiesAdded++;

		// Book Number 6
		bibMaster = BibMaster.createBibMaster();

		// UPDATE BIB 6 MARC DATA
		marc = new BibMarc(
				"<marc leader=\"00000nam          a45000\"><tag number=\"245\" indicator1=\"1\" indicator2=\"0\" tagID=\"0\"><subfield code=\"a\">I Walk and Read.</subfield></tag><tag number=\"100\" indicator1=\"0\" indicator2=\"0\" tagID=\"1\"><subfield code=\"a\">Weiss, Harvey.</subfield></tag></marc>");
		bibMaster.updateMARCData(marc);

		BibMasterSpecs.attachSite(bibMaster, siteID);

		bibID = bibMaster.getBibID();
		bibIDList.add(bibID);

		// COPY for Book 6
		copy = CopySpecs.createInstance(siteID, bibID, "0032960", false);
		copy.setStatus(CopySpecs.STATUS_AVAILABLE);
		copy.setCircTypeID(circTypeIDRegular);
		copy.setCallNumber("001.55 HOB");
		copy = EJBHelper.update(copy);
		copiesAdded++;

		// Book Number 7
		bibMaster = BibMaster.createBibMaster();

		// UPDATE BIB 7 MARC DATA
		marc = new BibMarc(
				"<marc leader=\"00000nam          a45000\"><tag number=\"245\" indicator1=\"1\" indicator2=\"3\" tagID=\"0\"><subfield code=\"a\">The Truth about Fake Giants</subfield></tag><tag number=\"100\" indicator1=\"0\" indicator2=\"0\" tagID=\"1\"><subfield code=\"a\">Weiss, Harvey.</subfield></tag></marc>");
		bibMaster.updateMARCData(marc);

		BibMasterSpecs.attachSite(bibMaster, siteID);

		bibID = bibMaster.getBibID();
		bibIDList.add(bibID);

		// COPY for Book 7
		copy = CopySpecs.createInstance(siteID, bibID, "0033224", false);
		copy.setStatus(CopySpecs.STATUS_AVAILABLE);
		copy.setCircTypeID(circTypeIDRegular);
		copy.setCallNumber("001.9 BAY");
		copy = EJBHelper.update(copy);
		copiesAdded++;

		// Book Number 8
		bibMaster = BibMaster.createBibMaster();

		// UPDATE BIB 8 MARC DATA
		marc = new BibMarc(
				"<marc leader=\"00000nam          a45000\"><tag number=\"245\" indicator1=\"1\" indicator2=\"0\" tagID=\"0\"><subfield code=\"a\">Strange Stories, Amazing Facts.</subfield></tag><tag number=\"100\" indicator1=\"0\" indicator2=\"0\" tagID=\"1\"><subfield code=\"a\">Weiss, Harvey.</subfield></tag></marc>");
		bibMaster.updateMARCData(marc);

		BibMasterSpecs.attachSite(bibMaster, siteID);

		bibID = bibMaster.getBibID();
		bibIDList.add(bibID);

		// COPY for Book 8
		copy = CopySpecs.createInstance(siteID, bibID, "0036871", false);
		copy.setStatus(CopySpecs.STATUS_AVAILABLE);
		copy.setCircTypeID(circTypeIDRegular);
		copy.setCallNumber("001.9 STR");
		copy = EJBHelper.update(copy);
		copiesAdded++;

		// Book Number 9
		bibMaster = BibMaster.createBibMaster();

		// UPDATE BIB 9 MARC DATA
		marc = new BibMarc(
				"<marc leader=\"00000nam          a45000\"><tag number=\"245\" indicator1=\"1\" indicator2=\"0\" tagID=\"0\"><subfield code=\"a\">I Like the Library.</subfield></tag><tag number=\"100\" indicator1=\"0\" indicator2=\"0\" tagID=\"1\"><subfield code=\"a\">Weiss, Harvey.</subfield></tag></marc>");
		bibMaster.updateMARCData(marc);

		BibMasterSpecs.attachSite(bibMaster, siteID);

		bibID = bibMaster.getBibID();
		bibIDList.add(bibID);

		// COPY for Book 9
		copy = CopySpecs.createInstance(siteID, bibID, "0033066", false);
		copy.setStatus(CopySpecs.STATUS_AVAILABLE);
		copy.setCircTypeID(circTypeIDRegular);
		copy.setCallNumber("027.4 ROC");
		copy = EJBHelper.update(copy);
		copiesAdded++;

		// Book Number 10
		bibMaster = BibMaster.createBibMaster();

		// UPDATE BIB 10 MARC DATA
		marc = new BibMarc(
				"<marc leader=\"00000nam          a45000\"><tag number=\"245\" indicator1=\"1\" indicator2=\"0\" tagID=\"0\"><subfield code=\"a\">Child''s World Encyclopedia.</subfield></tag><tag number=\"100\" indicator1=\"0\" indicator2=\"0\" tagID=\"1\"><subfield code=\"a\">Weiss, Harvey.</subfield></tag></marc>");
		bibMaster.updateMARCData(marc);

		BibMasterSpecs.attachSite(bibMaster, siteID);

		bibID = bibMaster.getBibID();
		bibIDList.add(bibID);

		// COPY for Book 10
		copy = CopySpecs.createInstance(siteID, bibID, "0036891", false);
		copy.setStatus(CopySpecs.STATUS_AVAILABLE);
		copy.setCircTypeID(circTypeIDRegular);
		copy.setCallNumber("031 CHI");
		copy = EJBHelper.update(copy);
		copiesAdded++;

		// Book Number 11
		bibMaster = BibMaster.createBibMaster();

		// UPDATE BIB 11 MARC DATA
		marc = new BibMarc(
				"<marc leader=\"00000nam          a45000\"><tag number=\"245\" indicator1=\"0\" indicator2=\"0\" tagID=\"0\"><subfield code=\"a\">The Hunt for Red October</subfield></tag><tag number=\"100\" indicator1=\"0\" indicator2=\"0\" tagID=\"1\"><subfield code=\"a\">Clancy, Tom</subfield></tag></marc>");
		// Title 11 is the only one with several copies; they differ in status, sublocation and
		// volume enumeration, which gives sample data for the multi-copy case.
		bibMaster.updateMARCData(marc);

		BibMasterSpecs.attachSite(bibMaster, siteID);

		bibID = bibMaster.getBibID();
		bibIDList.add(bibID);

		// COPY for Book 11
		copy = CopySpecs.createInstance(siteID, bibID, "T " + (copiesAdded + 1), false);
		copy.setStatus(CopySpecs.STATUS_AVAILABLE);
		copy.setCircTypeID(circTypeIDRegular);
		copy.setCallNumber("FIC CLA");
		// This copy is saved before its library value is edited. The library value is then saved
		// through its own EJBHelper.update call, apart from the copy's update.
		copy = EJBHelper.update(copy);

		copy.getCopyLibraryValue().setSublocation("Science Collection");
		copy.getCopyLibraryValue().setDescription1("Volume");
		copy.getCopyLibraryValue().setEnumeration1("11");
		// Slot 2 is cleared while slots 1 and 3 are filled, so this copy has a gap in its
		// description and enumeration pairs.
		copy.getCopyLibraryValue().setDescription2(null);
		copy.getCopyLibraryValue().setEnumeration2(null);
		copy.getCopyLibraryValue().setDescription3("Number");
		copy.getCopyLibraryValue().setEnumeration3("9");

		EJBHelper.update(copy.getCopyLibraryValue());

		// The first copy of title 11 is available, so its due date is cleared and the copy is
		// saved again.
		copy.setDateDue(null);
		copy = EJBHelper.update(copy);
		copiesAdded++;

		// second copy
		copy = CopySpecs.createInstance(siteID, bibID, "T " + (copiesAdded + 1), false);
		// Second copy, barcode "T 12", is checked out. It gets a sublocation and all three
		// description and enumeration slots, then a fixed due timestamp at 23:59:59.
		copy.setStatus(CopySpecs.STATUS_CHECKED_OUT);
		copy.setCircTypeID(circTypeIDRegular);
		copy.setCallNumber("FIC CLA");
		copy = EJBHelper.update(copy);
		copy.getCopyLibraryValue().setSublocation("Main Library");
		copy.getCopyLibraryValue().setDescription1("Volume");
		copy.getCopyLibraryValue().setEnumeration1("5");
		copy.getCopyLibraryValue().setDescription2("Issue");
		copy.getCopyLibraryValue().setEnumeration2("3");
		copy.getCopyLibraryValue().setDescription3("Number");
		copy.getCopyLibraryValue().setEnumeration3("9");
		EJBHelper.update(copy.getCopyLibraryValue());
		copy.setDateDue(TimestampHelper.makeTimestamp(2002, 12, 1, 23, 59, 59));
		copy = EJBHelper.update(copy);
		copiesAdded++;

		// third copy
		copy = CopySpecs.createInstance(siteID, bibID, "T " + (copiesAdded + 1), false);
		// Third copy, barcode "T 13", is also checked out. Its enumerations are Roman numerals in
		// slots 1 and 2, and slot 3 is cleared.
		copy.setStatus(CopySpecs.STATUS_CHECKED_OUT);
		copy.setCircTypeID(circTypeIDRegular);
		copy.setCallNumber("FIC CLA");
		copy = EJBHelper.update(copy);
		copy.getCopyLibraryValue().setSublocation("English Wing");
		copy.getCopyLibraryValue().setDescription1("Issue");
		copy.getCopyLibraryValue().setEnumeration1("IV");
		copy.getCopyLibraryValue().setDescription2("Number");
		copy.getCopyLibraryValue().setEnumeration2("VII");
		copy.getCopyLibraryValue().setDescription3(null);
		copy.getCopyLibraryValue().setEnumeration3(null);
		EJBHelper.update(copy.getCopyLibraryValue());
		copy.setDateDue(TimestampHelper.makeTimestamp(2002, 12, 1, 23, 59, 59));
		copy = EJBHelper.update(copy);
		copiesAdded++;

		// Runs once, on all eleven bib IDs, after every copy has been saved.
		KeywordUtil.indexMarcOffline(bibIDList);

	}

	/**
	 * Creates one circ type for the site. District media sites get "System Default" and their
	 * default circ type is left unchanged; every other site gets "Regular", which also becomes the
	 * site's default. destinyLoadStockMediaBibTypeCircPolicy and destinyLoadStockPolicies later
	 * look these names up.
	 */
	@Override
	public void destinyLoadStockCircTypes(Long siteID) throws FinderException, CreateException {
		ConfigSite site = ConfigSite.findByPrimaryKey(siteID);

		boolean isMedia = SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA.equals(site.getSiteTypeID());
		String circTypeName = "Regular";

		if (isMedia) {
			circTypeName = "System Default";
		}

		CircType ctRegular = CircType.create(siteID, circTypeName);

		// Only the "Regular" case writes the site's default circ type ID; for a media site the
		// default stays whatever it was.
		if (!isMedia) {
			site.setDefaultCircTypeID(ctRegular.getCircTypeID());
		}
	}

	/**
	 * For district media sites only, creates one media policy row for each bib type from 2 to 17
	 * except 12, which is fifteen rows, each mapped to the site's "System Default" circ type.
	 * Other site types get nothing. The lookup needs destinyLoadStockCircTypes to have run first.
	 */
	@Override
	public void destinyLoadStockMediaBibTypeCircPolicy(Long siteID) throws FinderException, CreateException {
		ConfigSite site = ConfigSite.findByPrimaryKey(siteID);

		if (SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA.equals(site.getSiteTypeID())) {
			// One value object is used for every row. Each pass sets bib type, site and circ type
			// on it before calling MediaBibTypeCircPolicy.create.
			MediaBibTypeCircPolicyVO value = (MediaBibTypeCircPolicyVO) EJBHelper.getVO(MediaBibTypeCircPolicyVO.class);

			Long defaultCircTypeID = CircType.findByDescription(siteID, "System Default").getCircTypeID();

			// x runs 2..17 and skips 12: 16 values minus 1, so 15 create calls.
			for (int x = 2; x <= 17; x++) {
				if (x != 12) {
					value.setBibType(x);
					value.setSiteID(siteID);
					value.setMediaCircTypeID(defaultCircTypeID);
					MediaBibTypeCircPolicy.create(value);
				}
			}
		}
	}

	/**
	 * Insert the default date into the siteID specified. It will be created with
	 * a default date, and insert apporiate CheckoutStartDays. It will also
	 * update the configSite table.
	 * 
	 * @param siteID
	 * @throws BaseException
	 * @throws FinderException
	 */
	@Override
	public void destinyLoadStockSystemDate(Long siteID) throws BaseException, FinderException {
		// Gives every asset template except ID 1 a join to this site with a null third column.
		// Template 1 is left out because AssetSystemDateJoin.create below links it explicitly to
		// the new asset system date, and including it here would add a second join row for it. The
		// site ID is written into the SQL text.
		final String assetSystemDateQuery = "INSERT INTO AssetSystemDateJoin " + "SELECT " + siteID + ", AssetTemplateID, null FROM AssetTemplate "
				+ "WHERE AssetTemplateID <> " + 1;

		Connection conn = null;
		try {
			// This one connection serves the stat month lookup, the asset end date calculation and
			// the bulk join insert, and it is closed in finally.
			conn = new PooledConnection();
			// statMonth sets both the description of the asset system date and its due date, by
			// way of DueDateHelper.
			int statMonth = DestinyLoad.getStatMonth(conn);

			ConfigDistrict cd = ConfigDistrict.find();
			Long defaultDistrictSystemDateID = cd.getDefaultDistrictSystemDateID();
			// Every district date of collection type 1 is copied to the site as a textbook date.
			// The site ID is replaced, the system date ID is cleared so that create assigns a new
			// one, and loan period fixed days is set to null.
			Collection c = DistrictSystemDate.findAllByCollectionType(1);
			Iterator it = c.iterator();
			Long defID = null;
			while (it.hasNext()) {
				DistrictSystemDate sd = (DistrictSystemDate) it.next();
				SystemDateVO val = (SystemDateVO) EJBHelper.getVO(SystemDateVO.class);
				val.setCheckOutStartDays(sd.getCheckoutStartDays());
				val.setCollectionType(BibMasterSpecs.COLLECTION_TYPE_TEXTBOOK);
				val.setDescription(sd.getDescription());
				val.setDueDate(sd.getDueDate());
				val.setEndDate(sd.getEndDate());
				val.setStartDate(sd.getStartDate());
				val.setLoanPeriodFixedDays(null);
				val.setSiteID(siteID);
				val.setSystemDateID(null);
				SystemDate newSD = SystemDate.create(val);
				// The copy of the district's default date becomes the site's default. If no
				// district date matches, defID stays null and the site's default system date is
				// set to null.
				if (sd.getSystemDateID().equals(defaultDistrictSystemDateID)) {
					defID = newSD.getSystemDateID();
				}
			}
			ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
			cs.setDefaultSystemDateID(defID);
			cs = EJBHelper.update(cs);

			// /asset stuff
			String resourceDescription = SystemDateSpecs.getSystemDateDescription(statMonth);
			// The asset date carries only the site, description, collection type and due date; its
			// other fields keep the value object's defaults.
			SystemDateVO assetDateValue = (SystemDateVO) EJBHelper.getVO(SystemDateVO.class);
			assetDateValue.setSiteID(siteID);
			assetDateValue.setDescription(resourceDescription);
			assetDateValue.setCollectionType(BibMasterSpecs.COLLECTION_TYPE_ASSET);

			Timestamp assetEndDate = DueDateHelper.getEndDateForDefaultSystemDate(conn, siteID, statMonth);

			assetDateValue.setDueDate(assetEndDate);
			SystemDate assetSystemDate = SystemDate.create(assetDateValue);
			// Forced out before its ID is used in the join row below and before the raw SQL on
			// conn runs.
			EJBHelper.forceWrite(assetSystemDate);
			AssetSystemDateJoin.create(siteID, 1L, assetSystemDate.getSystemDateID());

			// Create this systemDate date for all the group templates
			Statement stmt = conn.createStatement();
			// Runs the insert built at the top of the method; template 1 already has its join from
			// the line above.
			stmt.executeUpdate(assetSystemDateQuery);

			// District dates of collection type 4 are copied one by one, keeping their collection
			// type and loan period fixed days. One whose description equals resourceDescription is
			// not copied. Instead it overwrites the asset date created above, so the site ends up
			// with a single date of that description rather than two.
			Collection<DistrictSystemDate> dateList = DistrictSystemDate.findAllByCollectionType(4);
			for (DistrictSystemDate sd : dateList) {
				if (!sd.getDescription().equals(resourceDescription)) {
					SystemDateVO val = (SystemDateVO) EJBHelper.getVO(SystemDateVO.class);
					val.setCheckOutStartDays(sd.getCheckoutStartDays());
					val.setCollectionType(sd.getCollectionType());
					val.setDescription(sd.getDescription());
					val.setDueDate(sd.getDueDate());
					val.setEndDate(sd.getEndDate());
					val.setStartDate(sd.getStartDate());
					val.setLoanPeriodFixedDays(sd.getLoanPeriodFixedDays());
					val.setSiteID(siteID);
					val.setSystemDateID(null);
					SystemDate.create(val);
				}
				else {
					// The asset date is reloaded by primary key, given the district values, and
					// saved with EJBHelper.update; its system date ID is kept.
					SystemDate val = SystemDate.findByPrimaryKey(assetSystemDate.getPrimaryKey());
					val.setCheckOutStartDays(sd.getCheckoutStartDays());
					val.setCollectionType(sd.getCollectionType());
					val.setDescription(sd.getDescription());
					val.setDueDate(sd.getDueDate());
					val.setEndDate(sd.getEndDate());
					val.setStartDate(sd.getStartDate());
					val.setLoanPeriodFixedDays(sd.getLoanPeriodFixedDays());
					val.setSiteID(siteID);
					EJBHelper.update(val);
				}
			}
		} catch (SQLException ex) {
			// SQL failures are wrapped with the text of the join insert. A FinderException from
			// the lookups is not caught here and propagates as declared.
			throw new BaseException("Failed to create default system date. SQL:" + assetSystemDateQuery, ex);
		} catch (CreateException ex) {
			throw new BaseException("Failed to create default system date", ex);
		} finally {
			DbUtilCommon.closeNoThrow(conn);
		}
	}

	/**
	 * Creates the default textbook class only if findDefaultClass throws FinderException; when one
	 * exists, nothing changes, so repeat calls are harmless. The outer try catches a
	 * CreateException raised from inside the inner catch block.
	 */
	@Override
	public void destinyLoadDefaultTextbookClasses() throws BaseException {
		try {
			try {
				TextbookClasses.findDefaultClass();
			} catch (FinderException ex) {
				TextbookClasses defaultClass = TextbookClasses.create("Undefined", "DEFAULT");
				defaultClass.setDefaultClass(true);
			}
		} catch (CreateException ex) {
			throw new BaseException("Failed to create default class", ex);
		}
	}

	/**
	 * Creates Student and Faculty patron types and returns the Student ID, even for district media
	 * sites where Faculty becomes the site default. Library sites get checkout limits of 4 and 8
	 * with blocking on fines or overdues. A BaseException from creating or writing the types is
	 * rethrown as a FinderException with a fixed message and no cause.
	 */
	@Override
	public Long destinyLoadStockPatronTypes(Long siteID) throws FinderException {
		PatronType pt = new PatronType(siteID, PatronTypeSpecs.getPatronTypeDescription_Student());
		PatronType ptFaculty = new PatronType(siteID, PatronTypeSpecs.getPatronTypeDescription_Faculty());

		ConfigSite site = ConfigSite.findByPrimaryKey(siteID);

		try {

			pt = EJBHelper.create(pt);
			ptFaculty = EJBHelper.create(ptFaculty);

			if (site.isLibrarySite()) {
				pt.setMaxCheckouts(4l);
				pt.setBlockOnFinesOrOverdues(true);
				ptFaculty.setMaxCheckouts(8l);
				ptFaculty.setBlockOnFinesOrOverdues(true);
			}

			// Both types are forced out after the library-site limits are set, so the written rows
			// already carry them.
			EJBHelper.forceWrite(pt);
			EJBHelper.forceWrite(ptFaculty);
		} catch (BaseException ex) {
			throw new FinderException("Could not find PatronType");
		}

		// On district media sites Faculty gets 999 checkouts and holds and no blocking, becomes
		// the default and SIF student patron type, and automatic fine calculation is turned off.
		// If the site is also a library site, the limit of 8 set above is replaced by 999.
		if (SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA.equals(site.getSiteTypeID())) {
			ptFaculty.setMaxCheckouts(999l);
			ptFaculty.setMaxHolds(999l);
			ptFaculty.setBlockOnFinesOrOverdues(false);
			site.setDefaultPatronTypeID(ptFaculty.getPatronTypeID());
			site.setDefaultSIFStudentPatronTypeID(ptFaculty.getPatronTypeID());
			site.setAutoCalculateFines(false);
		}
		else {
			site.setDefaultPatronTypeID(pt.getPatronTypeID());
			site.setDefaultSIFStudentPatronTypeID(pt.getPatronTypeID());
		}
		// The SIF staff default is Faculty on every site type.
		site.setDefaultSIFStaffPatronTypeID(ptFaculty.getPatronTypeID());

		return pt.getPatronTypeID();
	}

	/**
	 * Deletes from newRoleID every permission the admin role does not hold, which leaves the
	 * intersection of the two sets. Example: the role holds A, B, C and the admin holds A, C, so B
	 * is deleted. adminRoleID must not be null, because unboxing a null Long for setLong throws
	 * NullPointerException.
	 */
	public void removePermissionsNotBelongingToAdmin(Connection conn, Long newRoleID, Long adminRoleID) throws SQLException {
		final String SQL = "DELETE FROM Permissions " + "WHERE RoleID=? " + "AND Permission NOT IN ("
				+ "SELECT Permission FROM Permissions p WHERE p.RoleID=?" + ")";
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(SQL);
			pstmt.setLong(1, newRoleID);
			pstmt.setLong(2, adminRoleID);
			pstmt.executeUpdate();
		} finally {
			DbUtilCommon.closeNoThrow(pstmt);
		}
	}

	/**
	 * Works on district warehouse roles, which have a null SiteID and DistrictWarehouseRole=1. For
	 * each product flag it finds that product's administrator role, inserts the product-only
	 * permissions minus the district warehouse exclusions, then cuts the role back to what the
	 * warehouse Administrator holds. The connection is opened here and closed in finally.
	 */
	@Override
	public void destinyLoadProductSpecificStockPermissionsForWarehouse(boolean textbookSite, boolean assetSite) throws BaseException, SQLException {
		PreparedStatement pstmt = null;
		Connection conn = null;
		try {
			conn = new PooledConnection();
			Long adminID = null;

			// Find the district admin to know which permissions to remove from the other admin roles.
			pstmt = conn.prepareStatement("SELECT RoleID FROM Role WHERE SiteID IS NULL AND RoleName = ? AND DistrictWarehouseRole=1");
			// The warehouse Administrator ID is found first because both branches use it as the
			// upper bound on permissions. Each statement is closed before the next is prepared.
			adminID = getRoleID(pstmt, null, "Administrator");

			DbUtilCommon.closeNoThrow(pstmt);

			//The pstmt is being used in the next method.  Make them in the specific methods.
			if (textbookSite) {
				pstmt = conn.prepareStatement("SELECT RoleID FROM Role WHERE SiteID IS NULL AND RoleName = ? AND DistrictWarehouseRole=1");
				Long textbookAdminID = getRoleID(pstmt, null, "Textbook Administrator");

				DbUtilCommon.closeNoThrow(pstmt);

				pstmt = conn.prepareStatement("INSERT INTO Permissions (RoleID, Permission) VALUES (?, ?)");
				// Three steps: the TextbookAdmin permission set, reduced to textbook-only
				// permissions, then with the warehouse exclusion list removed.
				Permission[] perms = Permission.getTextbookOnlyPermissions(Permission.getPermissionsByRole("TextbookAdmin", false));
				perms = Permission.getPermissionsExcludingThesePermissions(perms, Permission.getPermissionsToExcludeForDistrictWarehouseDefaultUsers());
				// The role must exist: getRoleID returns null when no row matches, and
				// addPermissions dereferences the ID.
				addPermissions(pstmt, textbookAdminID, perms);

				DbUtilCommon.closeNoThrow(pstmt);

				// Runs after the insert so that any newly added permission the warehouse
				// Administrator lacks is deleted again.
				removePermissionsNotBelongingToAdmin(conn, textbookAdminID, adminID);
			}
			if (assetSite) {
				pstmt = conn.prepareStatement("SELECT RoleID FROM Role WHERE SiteID IS NULL AND RoleName = ? AND DistrictWarehouseRole=1");
				Long assetAdminID = getRoleID(pstmt, null, "Resource Administrator");

				DbUtilCommon.closeNoThrow(pstmt);

				pstmt = conn.prepareStatement("INSERT INTO Permissions (RoleID, Permission) VALUES (?, ?)");
				// Same three steps as the textbook branch, on the AssetAdmin set and the
				// asset-only subset.
				Permission[] perms = Permission.getAssetOnlyPermissions(Permission.getPermissionsByRole("AssetAdmin", false));
				perms = Permission.getPermissionsExcludingThesePermissions(perms, Permission.getPermissionsToExcludeForDistrictWarehouseDefaultUsers());
				addPermissions(pstmt, assetAdminID, perms);

				DbUtilCommon.closeNoThrow(pstmt);

				removePermissionsNotBelongingToAdmin(conn, assetAdminID, adminID);
			}

		} finally {
			DbUtilCommon.closeNoThrow(conn);
		}
	}

	/**
	 * Site version of the loader above. Roles are matched by site ID and name. For each product
	 * flag the full permission set of that product's admin role is inserted, without product-only
	 * filtering or exclusions, and is then cut back to what the site's Administrator role holds.
	 */
	@Override
	public void destinyLoadProductSpecificStockPermissions(Long siteID, boolean librarySite, boolean textbookSite, boolean assetSite) throws BaseException, SQLException {
		PreparedStatement pstmt = null;
		Connection conn = null;
		try {
			conn = new PooledConnection();
			Long adminID = null;

			pstmt = conn.prepareStatement("SELECT RoleID FROM Role WHERE SiteID = ? AND RoleName = ?");
			adminID = getRoleID(pstmt, siteID, "Administrator");

			DbUtilCommon.closeNoThrow(pstmt);

			//The pstmt is being used in the next method.  Make them in the specific methods.
			if (librarySite) {
				pstmt = conn.prepareStatement("SELECT RoleID FROM Role WHERE SiteID = ? AND RoleName = ?");
				Long libraryAdminID = getRoleID(pstmt, siteID, "Library Administrator");

				DbUtilCommon.closeNoThrow(pstmt);

				pstmt = conn.prepareStatement("INSERT INTO Permissions (RoleID, Permission) VALUES (?, ?)");
				// The permission set is looked up with the media flag false, whatever the site
				// type.
				addPermissions(pstmt, libraryAdminID, Permission.getPermissionsByRole("LibraryAdmin", false));

				DbUtilCommon.closeNoThrow(pstmt);
				
				// This cut-back step makes the site Administrator's permissions the upper bound
				// for the new Library Administrator.
				removePermissionsNotBelongingToAdmin(conn, libraryAdminID, adminID);
			}
			if (textbookSite) {
				pstmt = conn.prepareStatement("SELECT RoleID FROM Role WHERE SiteID = ? AND RoleName = ?");
				Long textbookAdminID = getRoleID(pstmt, siteID, "Textbook Administrator");

				DbUtilCommon.closeNoThrow(pstmt);

				pstmt = conn.prepareStatement("INSERT INTO Permissions (RoleID, Permission) VALUES (?, ?)");
				addPermissions(pstmt, textbookAdminID, Permission.getPermissionsByRole("TextbookAdmin", false));

				DbUtilCommon.closeNoThrow(pstmt);

				removePermissionsNotBelongingToAdmin(conn, textbookAdminID, adminID);
			}
			if (assetSite) {
				pstmt = conn.prepareStatement("SELECT RoleID FROM Role WHERE SiteID = ? AND RoleName = ?");
				Long assetAdminID = getRoleID(pstmt, siteID, "Resource Administrator");

				DbUtilCommon.closeNoThrow(pstmt);

				pstmt = conn.prepareStatement("INSERT INTO Permissions (RoleID, Permission) VALUES (?, ?)");
				addPermissions(pstmt, assetAdminID, Permission.getPermissionsByRole("AssetAdmin", false));

				DbUtilCommon.closeNoThrow(pstmt);

				removePermissionsNotBelongingToAdmin(conn, assetAdminID, adminID);
			}

		} finally {
			DbUtilCommon.closeNoThrow(conn);
		}
	}

	/**
	 * Static; it uses the caller's connection and closes only its own statements. A null siteID
	 * means district roles (SiteID is null) and a one-parameter lookup, which matches how
	 * getRoleID binds when siteID is null. One prepared statement serves all eight lookups because
	 * each getRoleID call binds fresh values. Every role whose permissions are inserted must
	 * already exist, or addPermissions fails on its null ID.
	 */
	public static void destinyLoadDefaultPermissions(Connection conn, Long siteID) throws BaseException, SQLException {
		PreparedStatement pstmt = null;
		try {
			ConfigSite csRO = null;
			// The site record is read only to learn whether it is a media site. A missing site is
			// wrapped in a BaseException that names the siteID.
			if (siteID != null) {
				csRO = ConfigSite.findByPrimaryKey(siteID);
			}

			// The SQL must match getRoleID's binding: with a null siteID only the role name is
			// bound, at parameter 1.
			if (siteID == null) {
				pstmt = conn.prepareStatement("SELECT RoleID FROM Role WHERE SiteID is null AND RoleName = ?");
			}
			else {
				pstmt = conn.prepareStatement("SELECT RoleID FROM Role WHERE SiteID = ? AND RoleName = ?");
			}

			Long adminID = getRoleID(pstmt, siteID, "Administrator");
			Long staffID = getRoleID(pstmt, siteID, "Staff");
			Long patronID = getRoleID(pstmt, siteID, "Patron");
			Long teacherID = getRoleID(pstmt, siteID, "Teacher");
			Long guestID = getRoleID(pstmt, siteID, "Guest");
			Long assetAdminID = getRoleID(pstmt, siteID, "Resource Administrator");
			Long libAdminID = getRoleID(pstmt, siteID, "Library Administrator");
			Long textAdminID = getRoleID(pstmt, siteID, "Textbook Administrator");

			DbUtilCommon.closeNoThrow(pstmt);

			pstmt = conn.prepareStatement("INSERT INTO Permissions (RoleID, Permission) VALUES (?, ?)");

			// District roles always use the non-media permission sets, since csRO stays null when
			// siteID is null.
			boolean mediaSite = (csRO != null) ? csRO.isMediaSite() : false;

			// The five base roles get their sets at both district and site level.
			addPermissions(pstmt, adminID, Permission.getPermissionsByRole("Admin", mediaSite));
			addPermissions(pstmt, patronID, Permission.getPermissionsByRole("Patron", mediaSite));
			addPermissions(pstmt, staffID, Permission.getPermissionsByRole("Staff", mediaSite));
			addPermissions(pstmt, teacherID, Permission.getPermissionsByRole("Teacher", mediaSite));
			addPermissions(pstmt, guestID, Permission.getPermissionsByRole("Guest", mediaSite));

			// we only load these permissions on the District Warehouse. If applied at
			// other sites,
			// we may get users with roles that do not get added
			if (siteID == null) {
				addPermissions(pstmt, assetAdminID, Permission.getPermissionsByRole("AssetAdmin", mediaSite));
				addPermissions(pstmt, libAdminID, Permission.getPermissionsByRole("LibraryAdmin", mediaSite));
				addPermissions(pstmt, textAdminID, Permission.getPermissionsByRole("TextbookAdmin", mediaSite));
			}
		} catch (FinderException fex) {
			throw new BaseException("Error finding site record for loading permissions. SiteID:" + siteID, fex);
		} finally {
			DbUtilCommon.closeNoThrow(pstmt);
		}
	}

	// Apply textbook and asset specific permissions to the district warehouse roles
	public static void destinyLoadDefaultPermissionsForDistrictWarehouse(Connection conn, boolean textbook, boolean asset) throws SQLException {
		PreparedStatement pstmt = null;
		try {
			// Looks up only district warehouse roles. The textbook and asset administrator IDs are
			// looked up, and later used, only when their flags are set, so a missing product role
			// is not touched when its flag is false.
			pstmt = conn.prepareStatement("SELECT RoleID FROM Role WHERE SiteID is null AND RoleName = ? AND districtWarehouseRole = 1");

			Long adminID = getRoleID(pstmt, null, "Administrator");
			Long staffID = getRoleID(pstmt, null, "Staff");
			Long textAdminID = null;
			if (textbook) {
				textAdminID = getRoleID(pstmt, null, "Textbook Administrator");
			}
			Long assetAdminID = null;
			if (asset) {
				assetAdminID = getRoleID(pstmt, null, "Resource Administrator");
			}

			DbUtilCommon.closeNoThrow(pstmt);

			pstmt = conn.prepareStatement("INSERT INTO Permissions (RoleID, Permission) VALUES (?, ?)");

			// The warehouse Administrator gets the textbook-and-asset subset of the Admin set, and
			// Staff gets only the textbook subset of the Staff set; both have the warehouse
			// exclusion list removed.
			Permission[] perms = Permission.getTextbookAndAssetOnlyPermissions(Permission.getPermissionsByRole("Admin", false));
			perms = Permission.getPermissionsExcludingThesePermissions(perms, Permission.getPermissionsToExcludeForDistrictWarehouseDefaultUsers());
			addPermissions(pstmt, adminID, perms);

			perms = Permission.getTextbookOnlyPermissions(Permission.getPermissionsByRole("Staff", false));
			perms = Permission.getPermissionsExcludingThesePermissions(perms, Permission.getPermissionsToExcludeForDistrictWarehouseDefaultUsers());
			addPermissions(pstmt, staffID, perms);

			if (textbook) {
				perms = Permission.getTextbookOnlyPermissions(Permission.getPermissionsByRole("TextbookAdmin", false));
				perms = Permission.getPermissionsExcludingThesePermissions(perms, Permission.getPermissionsToExcludeForDistrictWarehouseDefaultUsers());
				addPermissions(pstmt, textAdminID, perms);
			}
			if (asset) {
				perms = Permission.getAssetOnlyPermissions(Permission.getPermissionsByRole("AssetAdmin", false));
				perms = Permission.getPermissionsExcludingThesePermissions(perms, Permission.getPermissionsToExcludeForDistrictWarehouseDefaultUsers());
				addPermissions(pstmt, assetAdminID, perms);
			}
		} finally {
			DbUtilCommon.closeNoThrow(pstmt);
		}
	}

	/**
	 * Binding depends on siteID: null binds the role name at parameter 1; otherwise the site ID
	 * goes at 1 and the name at 2, so the caller's SQL must have placeholders to match. Only the
	 * first row is read, and null is returned when there is none. Example: (pstmt, 5, "Staff")
	 * binds 5 and "Staff". The statement stays open for reuse, and only the result set is closed.
	 */
	private static Long getRoleID(PreparedStatement pstmt, Long siteID, String roleName) throws SQLException {
		ResultSet rs = null;
		Long roleID = null;

		try {
			if (siteID == null) {
				pstmt.setString(1, roleName);
			}
			else {
				pstmt.setLong(1, siteID.longValue());
				pstmt.setString(2, roleName);
			}
			rs = pstmt.executeQuery();

			if (rs.next()) {
				roleID = new Long(rs.getLong("ROLEID"));
			}
		} finally {
			DbUtilCommon.closeNoThrow(rs);
		}

		return roleID;
	}

	/**
	 * Binds the role ID once at parameter 1, then binds each permission's toString at parameter 2
	 * and runs one insert per permission, in array order. An empty array inserts nothing. A null
	 * roleID throws NullPointerException before any insert.
	 */
	private static void addPermissions(PreparedStatement pstmt, Long roleID, Permission[] permissions) throws SQLException {
		pstmt.setLong(1, roleID.longValue());

		for (int i = 0; i < permissions.length; i++) {
			pstmt.setString(2, permissions[i].toString());
			pstmt.executeUpdate();
		}
	}

	/**
	 * For year y, loads stock data for y, y-1 and y+1 in that order, all on one connection closed
	 * in finally.
	 */
	@Override
	public void destinyLoadStockYear(Long siteID, int year) throws SQLException, BaseException {
		PooledConnection conn = null;
		Statement stmt = null;
		try {
			conn = new PooledConnection();

			UtilDestinyLoad.loadStockYear(conn, siteID, year);

			// Load previous and next years as well
			UtilDestinyLoad.loadStockYear(conn, siteID, year - 1);
			UtilDestinyLoad.loadStockYear(conn, siteID, year + 1);

			stmt = conn.createStatement();
		} finally {
			DbUtilCommon.closeNoThrow(stmt);
			DbUtilCommon.closeNoThrow(conn);
		}
	}

	/**
	 * First makes sure every district role has an asset template group, then branches on site
	 * type. District media sites get the default roles, groups copied from the district and
	 * default permissions; the district warehouse gets its warehouse roles and permissions. Other
	 * sites either point at the district default role, or copy the district roles with their
	 * permissions and groups.
	 */
	@Override
	public void destinyLoadStockRolesAndPermissionsFromDistrict(Long siteID) throws BaseException, SQLException, FinderException {
		PooledConnection conn = null;

		try {
			conn = new PooledConnection();

			ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);

			// Runs first so that district roles without groups get an "Unlimited" group before
			// site roles copy groups from them; a district role with no groups would give its site
			// copy none.
			addDistrictAssetTemplateGroupPermissionsIfNeeded(conn);
			if (SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA.equals(cs.getSiteTypeID())) {
				destinyLoadDefaultRoles(conn, siteID);
				addSiteAssetTemplateGroupPermissionsFromDistrict(conn, siteID);
				destinyLoadDefaultPermissions(conn, siteID);
			}
			else if (SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_WAREHOUSE.equals(cs.getSiteTypeID())) {
				destinyLoadDefaultRolesForDistrictWarehouse(conn, cs.isTextbookSite(), cs.isAssetSite());
				addSiteAssetTemplateGroupPermissionsFromDistrict(conn, siteID);
				destinyLoadDefaultPermissionsForDistrictWarehouse(conn, cs.isTextbookSite(), cs.isAssetSite());
			}
			else {
				ConfigDistrict cd = ConfigDistrict.find();
				Long districtDefaultRoleID = cd.getDefaultRoleID();
				// When the access level mode is 1, no roles are created for the site; it uses the
				// district's default role ID directly.
				if (1 == cd.getAccessLevelMode()) {
					cs.setDefaultRoleID(districtDefaultRoleID);
				}
				else {
					// Lists district roles, those with a null site ID, as the templates for the
					// site's own roles.
					Collection c = Role.findBySiteID(null, false);
					Iterator<Role> itr = c.iterator();
					while (itr.hasNext()) {
						Role role = itr.next();
						Role newRole = new Role(role);
						boolean addIt = false;

						// District roles are never copied. The three product administrator roles
						// are copied only when the site has that product, and every other role is
						// always copied.
						if (role.isDistrictRole()) {
							addIt = false;
						}
						else if ("Resource Administrator".equals(role.getRoleName())) {
							addIt = cs.isAssetSite();
						}
						else if ("Textbook Administrator".equals(role.getRoleName())) {
							addIt = cs.isTextbookSite();
						}
						else if ("Library Administrator".equals(role.getRoleName())) {
							addIt = cs.isLibrarySite();
						}
						else {
							addIt = true;
						}

						if (addIt) {
							newRole.setSiteID(siteID);
							Statement stmt = null;
							// The copy is created and forced out so its new role ID exists as a
							// row before the raw SQL below inserts Permissions rows that refer to
							// it.
							newRole = EJBHelper.create(newRole);
							EJBHelper.forceWrite(newRole);
							// Copies every permission row of the district role onto the new site
							// role in one INSERT ... SELECT.
							String sql = "INSERT INTO Permissions  " + " SELECT " + newRole.getRoleID() + ", permission " + "  FROM Permissions "
									+ "  WHERE roleID = " + role.getRoleID();
							addSiteAssetTemplateGroupPermissionsFromDistrict(conn, role, newRole);
							try {
								stmt = conn.createStatement();
								stmt.executeUpdate(sql);
								// When the copied district role is the district default, its site
								// copy becomes the site's default role.
								if (districtDefaultRoleID.equals(role.getRoleID())) {
									cs.setDefaultRoleID(newRole.getRoleID());
								}
							} catch (SQLException ex) {
								throw new BaseException("Error executing SQL-->" + sql, ex);
							} finally {
								DbUtil.closeNoThrow(stmt);
							}
						}
					}
				}
			}
		} finally {
			DbUtilCommon.closeNoThrow(conn);
		}
	}

	/**
	 * For each role at the site, finds the district role with the same name and the same warehouse
	 * flag and copies its asset template groups. A site role without a district counterpart
	 * instead gets an "Unlimited" default group with view rights on every asset template.
	 */
	private void addSiteAssetTemplateGroupPermissionsFromDistrict(PooledConnection conn, Long siteID) throws BaseException {
		Collection c = Role.findBySiteID(siteID, false);
		Iterator<Role> itr = c.iterator();
		while (itr.hasNext()) {
			Role role = itr.next();
			boolean haveCorrespondingDistrictRole = true;
			Role distRole = null;
			try {
				// Warehouse roles are matched only against warehouse district roles, and other
				// roles only against non-warehouse ones.
				if (role.isDistrictWarehouseRole()) {
					distRole = Role.findByRoleName(null, role.getRoleName(), true);
				}
				else {
					distRole = Role.findByRoleName(null, role.getRoleName(), false);
				}
			} catch (FinderException ex) {
				haveCorrespondingDistrictRole = false;
			}

			if (haveCorrespondingDistrictRole) {
				createCorrespondingGroupJoinFromDistrict(conn, distRole, role);
			}
			else {
				// We have a role at the site that does not have a corresponding district
				// role. so store a Unlimited group for it.
				// Create the AssetTemplate group for this role.
				AssetTemplateGroup newGroup;
				try {
					newGroup = AssetTemplateGroup.create(role.getRoleID(), "Unlimited", true);
				} catch (CreateException ex) {
					throw new BaseException("Unable to create assetTemplateGroup for roleID: " + role.getRoleID(), ex);
				}

				String joinSql = null;
				Statement stmt = null;
				// Joins every asset template to the new group with AllowView set to 1; the \r\n
				// pieces are only whitespace in the SQL.
				joinSql = "INSERT INTO AssetTemplateGroupJoin (AssetTemplateGroupID, AssetTemplateID, AllowView)\r\n" + "SELECT "
						+ newGroup.getAssetTemplateGroupID() + ", AssetTemplateID, 1\r\n" + "FROM AssetTemplate";
				try {
					stmt = conn.createStatement();
					stmt.executeUpdate(joinSql);
				} catch (SQLException ex) {
					throw new BaseException("Error executing SQL-->" + joinSql, ex);
				} finally {
					DbUtil.closeNoThrow(stmt);

				}
			}
		}
	}

	/**
	 * Copies each asset template group of the district role to the site role, with the same name
	 * and default flag, and copies its template joins with their AllowView values. The two passes
	 * put default groups before the others. A district role with no groups copies nothing.
	 */
	private static void createCorrespondingGroupJoinFromDistrict(Connection conn, Role distRole, Role siteRole) throws BaseException {
		try {
			Collection c = AssetTemplateGroup.findAllByRoleID(distRole.getRoleID());
			String joinSql = null;
			Statement stmt = null;
			for (Iterator<AssetTemplateGroup> iter = c.iterator(); iter.hasNext();) {
				AssetTemplateGroup assetTemplateGroup = iter.next();
				if (assetTemplateGroup.isDefaultGroup()) {
					// Create the AssetTemplate group for this role.
					AssetTemplateGroup newGroup = AssetTemplateGroup.create(siteRole.getRoleID(), assetTemplateGroup.getGroupName(),
							assetTemplateGroup.isDefaultGroup());

					// The new group's ID and the source group's ID are written into the SQL as
					// literals, so the copied join rows point at the new group.
					joinSql = "INSERT INTO AssetTemplateGroupJoin (AssetTemplateGroupID, AssetTemplateID, AllowView)\r\n" + "SELECT "
							+ newGroup.getAssetTemplateGroupID() + ", AssetTemplateID, AllowView\r\n"
							+ "FROM AssetTemplateGroupJoin WHERE AssetTemplateGroupID = " + assetTemplateGroup.getAssetTemplateGroupID();
					try {
						stmt = conn.createStatement();
						stmt.executeUpdate(joinSql);
					} catch (SQLException ex) {
						throw new BaseException("Error executing SQL-->" + joinSql, ex);
					} finally {
						DbUtil.closeNoThrow(stmt);
					}
				}
			}
			// Do the non-default groups second, after the default groups.
			for (Iterator<AssetTemplateGroup> iter = c.iterator(); iter.hasNext();) {
				AssetTemplateGroup assetTemplateGroup = iter.next();
				if (!assetTemplateGroup.isDefaultGroup()) {
					// Create the AssetTemplate group for this role.
					AssetTemplateGroup newGroup = AssetTemplateGroup.create(siteRole.getRoleID(), assetTemplateGroup.getGroupName(),
							assetTemplateGroup.isDefaultGroup());

					joinSql = "INSERT INTO AssetTemplateGroupJoin (AssetTemplateGroupID, AssetTemplateID, AllowView)\r\n" + "SELECT "
							+ newGroup.getAssetTemplateGroupID() + ", AssetTemplateID, AllowView\r\n"
							+ "FROM AssetTemplateGroupJoin WHERE AssetTemplateGroupID = " + assetTemplateGroup.getAssetTemplateGroupID();
					try {
						stmt = conn.createStatement();
						stmt.executeUpdate(joinSql);
					} catch (SQLException ex) {
						throw new BaseException("Error executing SQL-->" + joinSql, ex);
					} finally {
						DbUtil.closeNoThrow(stmt);
					}
				}
			}
		} catch (CreateException ex) {
			// Any group creation failure in either pass ends here and names the site role.
			throw new BaseException("Unable to create assetTemplategroups and assetTemplateGroupJoins for roleID: + " + siteRole.getRoleID(), ex);
		}

	}

	/**
	 * Overload for one district and site role pair; it copies the district role's groups to the
	 * new site role.
	 */
	private void addSiteAssetTemplateGroupPermissionsFromDistrict(Connection conn, Role districtRole, Role newSiteRole) throws BaseException {
		createCorrespondingGroupJoinFromDistrict(conn, districtRole, newSiteRole);

	}

	/**
	 * Each returned role goes to addAssetTemplateGroupsAndPermissions, which opens its own pooled
	 * connection. The conn passed in is used only for the query.
	 */
	private static void addDistrictAssetTemplateGroupPermissionsIfNeeded(Connection conn) throws BaseException {
		// This query will add roles without the AssetTemplateGroups to the district
		// warehouse (usually it will be the staff and admin roles) and all join records
		// will be given for the AssetTemplates.
		List<Long> roleIDs = null;
		try {
			roleIDs = DbUtil
					.getQueryRowsAsListOfLongs(
							conn,
							"SELECT r.roleID FROM Role r WHERE r.RoleID NOT IN (SELECT atg.roleID FROM AssetTemplateGroup atg) AND r.SiteID IS NULL");
		} catch (SQLException ex) {
			throw new BaseException("Unable to query AssetTemplateGroup", ex);
		}
		// An empty result adds nothing; each returned role gets one "Unlimited" group joined to
		// every asset template.
		if (roleIDs.size() > 0) {
			for (Long roleID : roleIDs) {
				addAssetTemplateGroupsAndPermissions(roleID);
			}
		}

	}

	/**
	 * Inserts Administrator, Staff, Guest, Patron and Teacher for the site, or for the district
	 * when siteID is null, plus the three product administrators only at the district. Patron is
	 * marked as the default role. The name-based UPDATEs that follow set identity flags on those
	 * roles, and a same-named older role has already been renamed with a "UD" prefix, so it no
	 * longer matches.
	 */
	public static void destinyLoadDefaultRoles(Connection conn, Long siteID) throws BaseException, SQLException, FinderException {
		PreparedStatement pstmt = null;
		// Builds "siteID is null" or, for example with 7, "siteID = 7" in the UPDATE text below.
		String siteIdComparator = (siteID == null) ? " is " : " = ";
		try {
			// Five-column insert; addRole binds parameters 6 and 7 only for warehouse roles, so
			// this statement must be used with isDistrictWarehouse false, as every call here does.
			pstmt = conn.prepareStatement("INSERT INTO Role ( SiteID, RoleID, RoleName, SortableRoleName, SessionTimeoutMillis ) VALUES ( ?, ?, ?, ?, ? )");

			addRole(conn, pstmt, siteID, "Administrator", false, false);
			addRole(conn, pstmt, siteID, "Staff", false, false);
			addRole(conn, pstmt, siteID, "Guest", false, false);
			addRole(conn, pstmt, siteID, "Patron", true, false);
			addRole(conn, pstmt, siteID, "Teacher", false, false);
			if (siteID == null) {
				addRole(conn, pstmt, siteID, "Resource Administrator", false, false);
				addRole(conn, pstmt, siteID, "Library Administrator", false, false);
				addRole(conn, pstmt, siteID, "Textbook Administrator", false, false);
			}

			DbUtil.executeUpdate(conn,
					"UPDATE Role SET oneSearchIdentity = 1 \r\n"
							+ "WHERE roleName IN ('Administrator', 'Library Administrator', 'Staff', 'Teacher') AND siteID " + siteIdComparator
							+ siteID);

			DbUtil.executeUpdate(conn,
					"UPDATE Role SET digitalResourceIdentity = 1 \r\n"
							+ "WHERE roleName IN ('Administrator', 'Staff', 'Library Administrator') AND siteID " + siteIdComparator + siteID);

			DbUtil.executeUpdate(conn,
					"UPDATE Role SET BiblionasiumIdentity = 1 \r\n"
							+ "WHERE roleName IN ('Administrator', 'Library Administrator', 'Staff', 'Teacher') AND siteID " + siteIdComparator
							+ siteID);
			// Sets the search tab order only if the site has the site type checked in
			// setMediaTabDefaults.
			setMediaTabDefaults(siteID, conn);

		} finally {
			DbUtilCommon.closeNoThrow(pstmt);
		}

	}

	/**
	 * Inserts the district warehouse Administrator and Staff, plus Textbook and Resource
	 * Administrator when their flags are set, using the seven-column insert that addRole needs for
	 * warehouse roles. None is marked as default. The new roles have no asset template groups yet,
	 * so the last call gives each an "Unlimited" group.
	 */
	public static void destinyLoadDefaultRolesForDistrictWarehouse(Connection conn, boolean textbook, boolean asset) throws BaseException, SQLException,
			FinderException {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("INSERT INTO Role ( SiteID, RoleID, RoleName, SortableRoleName, SessionTimeoutMillis, DistrictWarehouseRole, DistrictRole ) VALUES ( ?, ?, ?, ?, ?, ?, ? )");
			addRole(conn, pstmt, null, "Administrator", false, true);
			addRole(conn, pstmt, null, "Staff", false, true);
			if (textbook) {
				addRole(conn, pstmt, null, "Textbook Administrator", false, true);
			}
			if (asset) {
				addRole(conn, pstmt, null, "Resource Administrator", false, true);
			}
			addDistrictAssetTemplateGroupPermissionsIfNeeded(conn);

		} finally {
			DbUtilCommon.closeNoThrow(pstmt);
		}

	}

	private static void setMediaTabDefaults(Long siteID, Connection conn) throws SQLException {
		String siteIdComparator = (siteID == null) ? " is " : " = ";
		// Updates only when exactly one ConfigSite row has siteTypeID 4 and this siteID; then
		// every role at the site gets search tab sort orders 1 to 7.
		if (DbUtil.getQueryCount(conn, "SELECT count(*) FROM ConfigSite WHERE siteTypeID=4 and siteID " + siteIdComparator + siteID) == 1) {
			DbUtil.executeUpdate(
					conn,
					"UPDATE Role SET \r\n" + " BasicSearchTabSortOrder = 1,\r\n" + " PowerSearchTabSortOrder = 2,\r\n"
							+ " CategoriesSearchTabSortOrder = 3,\r\n" + " NumberSearchTabSortOrder = 4,\r\n" + " BarcodeSearchTabSortOrder = 5,\r\n"
							+ " BriefRecordsSearchTabSortOrder = 6,\r\n" + " VisualSearchTabSortOrder = 7\r\n" + " WHERE siteID " + siteIdComparator
							+ siteID);
		}
	}

	/**
	 * Adds the product administrator roles to the district warehouse when their flags are set,
	 * then gives them "Unlimited" asset template groups, since new roles have none.
	 */
	@Override
	public void destinyLoadProductSpecificStockRolesForWarehouse(boolean textbookRole, boolean assetRole) throws BaseException, SQLException, FinderException {
		PreparedStatement pstmt = null;
		PooledConnection conn = null;
		try {
			conn = new PooledConnection();

			pstmt = conn.prepareStatement("INSERT INTO Role ( SiteID, RoleID, RoleName, SortableRoleName, SessionTimeoutMillis, DistrictWarehouseRole, DistrictRole ) VALUES ( ?, ?, ?, ?, ?, ?, ? )");

			// Create textbook and asset Roles if they are true.
			if (textbookRole) {
				addRole(conn, pstmt, null, "Textbook Administrator", false, true);
			}
			if (assetRole) {
				addRole(conn, pstmt, null, "Resource Administrator", false, true);
			}
			addDistrictAssetTemplateGroupPermissionsIfNeeded(conn);
		} finally {
			DbUtilCommon.closeNoThrow(pstmt);
			DbUtilCommon.closeNoThrow(conn);
		}

	}

	/**
	 * Adds the chosen product administrator roles at a site. Each new role copies its asset
	 * template groups from the district role of the same name, which must exist or a BaseException
	 * is thrown. Library Administrator also gets identity flags and, on the matching site type,
	 * the media search tab order.
	 */
	@Override
	public void destinyLoadProductSpecificStockRoles(Long siteID, boolean libraryRole, boolean textbookRole, boolean assetRole) throws BaseException, SQLException,
			FinderException {
		PreparedStatement pstmt = null;
		PooledConnection conn = null;
		try {
			conn = new PooledConnection();

			pstmt = conn
					.prepareStatement("INSERT INTO Role ( SiteID, RoleID, RoleName, SortableRoleName, SessionTimeoutMillis ) VALUES ( ?, ?, ?, ?, ? )");

			Long roleID;

			if (libraryRole) {
				roleID = addRole(conn, pstmt, siteID, "Library Administrator", false, false);
				addAssetTemplateGroupsAndPermissionsFromDistrictForOneRole(conn, roleID);

				// Writes digitalResourceIdentity 2 and oneSearchIdentity 1 to the role just added,
				// matched by name and site ID.
				DbUtil.executeUpdate(conn,
						"UPDATE Role SET digitalResourceIdentity = 2, oneSearchIdentity = 1 WHERE roleName = 'Library Administrator' AND siteID = " + siteID);
				setMediaTabDefaults(siteID, conn);
			}

			if (textbookRole) {
				roleID = addRole(conn, pstmt, siteID, "Textbook Administrator", false, false);
				addAssetTemplateGroupsAndPermissionsFromDistrictForOneRole(conn, roleID);
			}

			if (assetRole) {
				roleID = addRole(conn, pstmt, siteID, "Resource Administrator", false, false);
				addAssetTemplateGroupsAndPermissionsFromDistrictForOneRole(conn, roleID);
			}
			// Covers district roles only, giving any of them without groups an "Unlimited" group.
			addDistrictAssetTemplateGroupPermissionsIfNeeded(conn);
		} finally {
			DbUtilCommon.closeNoThrow(pstmt);
			DbUtilCommon.closeNoThrow(conn);
		}

	}

	/**
	 * Create the default fine types at this site
	 * 
	 * @param siteID
	 * @throws CreateException
	 */
	@Override
	public void destinyLoadStockFineTypes(Long siteID) throws CreateException {
		// Creates one fine type per name in DEFAULT_FINE_TYPES with a null ID so that each create
		// gets a new one; a CreateException stops the loop, and the types made before it remain.
		for (int i = 0; i < DEFAULT_FINE_TYPES.length; i++) {
			FineTypeVO ftv = FineTypeVO.getInstance((Long) null, siteID, true, DEFAULT_FINE_TYPES[i], new Long(0), 0);
			FineType.create(ftv);
		}
	}

	/**
	 * Creates two daily circulation policies on the site's "Regular" circ type, or its "System
	 * Default" type when there is no Regular one: Student with a 10-day loan and Faculty with a
	 * 20-day loan, both with no renewals. It reads what destinyLoadStockCircTypes and
	 * destinyLoadStockPatronTypes created, so it must run after them.
	 */
	@Override
	public void destinyLoadStockPolicies(Long siteID) throws BaseException, CreateException, SQLException {
		Long circTypeRegular = null;
		Long patronTypeStudent = null;
		Long patronTypeFaculty = null;

		PooledConnection conn = null;
		try {
			conn = new PooledConnection();

			// siteID and the descriptions are written into the SQL text; a null siteID gives
			// "SiteID=null", which matches no row, so grabID returns null.
			circTypeRegular = grabID(conn, "SELECT CircTypeID FROM CircType WHERE SiteID=" + siteID + " AND CircTypeDescription='Regular'");

			if (circTypeRegular == null) {
				circTypeRegular = grabID(conn, "SELECT CircTypeID FROM CircType WHERE SiteID=" + siteID + " AND CircTypeDescription='System Default'");
			}
			patronTypeStudent = grabID(conn, "SELECT PatronTypeID FROM PatronType WHERE SiteID=" + siteID + " AND PatronTypeDescription='Student'");
			patronTypeFaculty = grabID(conn, "SELECT PatronTypeID FROM PatronType WHERE SiteID=" + siteID + " AND PatronTypeDescription='Faculty'");

			CircPolicy cp = null;

			cp = CircPolicy.create(circTypeRegular, patronTypeStudent);
			cp.setPeriodType(CircPolicySpecs.PERIOD_TYPE_DAILY);
			cp.setLoanPeriod(10l);
			cp.setMaxRenewals(0L);
			cp = EJBHelper.update(cp);

			cp = CircPolicy.create(circTypeRegular, patronTypeFaculty);
			cp.setPeriodType(CircPolicySpecs.PERIOD_TYPE_DAILY);
			cp.setLoanPeriod(20l);
			cp.setMaxRenewals(0L);
			cp = EJBHelper.update(cp);
		} finally {
			DbUtilCommon.closeNoThrow(conn);
		}
	}

	/**
	 * Returns the first column of the first row as a Long, or null when there is no row. A SQL
	 * NULL in that column comes back as 0, because JDBC getLong returns 0 for NULL.
	 */
	private static Long grabID(Connection conn, String sql) throws SQLException {
		Long result = null;

		Statement stmt = null;
		ResultSet rset = null;
		try {
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sql);
			if (rset.next()) {
				result = new Long(rset.getLong(1));
			}
		}

		finally {
			DbUtilCommon.closeNoThrow(rset);
			DbUtilCommon.closeNoThrow(stmt);
		}
		return result;
	}

	/**
	 * Draws the next "sRoleID" sequence value, renames any existing role with the same sort key at
	 * the same site and warehouse flag, then inserts the new role and returns its ID. Parameters 6
	 * and 7 are bound only for warehouse roles, so pstmt needs seven placeholders then and five
	 * otherwise. A default role updates the site's default role, or the district's when siteID is
	 * null.
	 */
	private static Long addRole(Connection conn, PreparedStatement pstmt, Long siteID, String roleName, boolean isDefaultRole, boolean isDistrictWarehouse)
			throws SQLException, BaseException, FinderException {
		Statement stmt = null;
		ResultSet rset = null;
		Long id = null;
		try {
			stmt = conn.createStatement();
			id = DbUtil.getNextSEQ("sRoleID");

			// The rename has to come before the insert so the existing role is moved aside before
			// a new role with the same sort key is added.
			renameDuplicateRole(conn, siteID, roleName, isDistrictWarehouse);

			pstmt.setObject(1, siteID);
			pstmt.setLong(2, id.longValue());
			pstmt.setString(3, roleName);
			// The sort key is made the same way, with length 60, as in renameDuplicateRole, so the
			// duplicate check there finds roles inserted here.
			pstmt.setString(4, StringHelper.makeSortKey(roleName, 60));
			// Session timeout of 1,800,000 ms, which is 30 minutes.
			pstmt.setLong(5, 1800000L);
			if (isDistrictWarehouse) {
				pstmt.setBoolean(6, true);
				pstmt.setInt(7, 1);
			}
			pstmt.execute();

			// if specified, update the default role at this site
			if (isDefaultRole) {
				if (siteID != null) {
					ConfigSite site = ConfigSite.findByPrimaryKey(siteID);
					site.setDefaultRoleID(id);
				}
				else {
					ConfigDistrict dist = ConfigDistrict.find();
					dist.setDefaultRoleID(id);
					dist = EJBHelper.update(dist);
				}
			}
		}

		finally {
			DbUtilCommon.closeNoThrow(rset);
			DbUtilCommon.closeNoThrow(stmt);
		}
		return id;
	}

	/**
	 * Create an "Unlimited" asset template group for the given role and join
	 * every asset template to it.
	 * 
	 * @param roleID
	 * @throws BaseException
	 */
	private static void addAssetTemplateGroupsAndPermissions(Long roleID) throws BaseException {
		Connection conn = null;
		String sql = null;
		try {
			// Opens its own pooled connection after the group is created, so the join insert does
			// not go through any connection the caller holds; that connection is closed in
			// finally.
			AssetTemplateGroup group = AssetTemplateGroup.create(roleID, "Unlimited", true);
			// Joins every asset template to the new group; AllowView is not in the column list.
			sql = "INSERT INTO AssetTemplateGroupJoin ( AssetTemplateGroupID, AssetTemplateID ) SELECT "
					+ group.getAssetTemplateGroupID() + " as AssetTemplateGroupID, at.AssetTemplateID FROM AssetTemplate at";
			conn = new PooledConnection();
			DbUtil.executeUpdate(conn, sql);
		} catch (SQLException ex) {
			throw new BaseException("Failed to add asset templates to groups. SQL: " + sql, ex);
		} catch (CreateException ex) {
			throw new BaseException("Failed to create AssetTemplateGroup for roleid:" + roleID, ex);
		} finally {
			DbUtil.closeNoThrow(conn);
		}

	}

	/**
	 * Finds the district role matching the new site role by name and warehouse flag, then copies
	 * its asset template groups. A missing district role becomes a BaseException that names the
	 * role ID.
	 */
	private static void addAssetTemplateGroupsAndPermissionsFromDistrictForOneRole(Connection conn, Long roleID) throws BaseException {
		Role distRole = null;
		Role siteRole = null;
		try {
			siteRole = Role.findByPrimaryKey(roleID);

			if (siteRole.isDistrictWarehouseRole()) {
				distRole = Role.findByRoleName(null, siteRole.getRoleName(), true);
			}
			else {
				distRole = Role.findByRoleName(null, siteRole.getRoleName(), false);
			}

		} catch (FinderException ex) {
			throw new BaseException("We dont have a corresponding district role for asset, library, or textbook administrator. RoleID = " + roleID, ex);
		}

		createCorrespondingGroupJoinFromDistrict(conn, distRole, siteRole);

	}

	/**
	 * If a role with the same sort key exists at this site with the same warehouse flag, renames
	 * it to "UD-name", or when that is taken to "UDn-name" with n the smallest free positive
	 * number. Example: "UD-Staff", "UD1-Staff", "UD2-Staff" and "UD4-Staff" exist, giving numbers
	 * [1, 2, 4]; the first gap is after 2, so the role becomes "UD3-Staff". Only the first match
	 * is renamed.
	 */
	private static void renameDuplicateRole(Connection conn, Long siteID, String roleName, boolean isDistrictWarehouse) throws SQLException, BaseException {
		String sortableRoleName = StringHelper.makeSortKey(roleName, 60);
		Statement stmt = null;
		ResultSet rs = null;
		String siteIdComparator = (siteID == null) ? " is " : " = ";
		try {
			Long districtWarehouse = (isDistrictWarehouse) ? new Long(1) : new Long(0);
			String SQL = "Select roleid, rolename from role where siteid " + siteIdComparator + siteID + " AND sortablerolename = '" + sortableRoleName
					+ "' AND districtWarehouseRole = " + districtWarehouse;
			stmt = conn.createStatement();
			Long roleID = null;
			rs = stmt.executeQuery(SQL);
			if (rs.next()) {
				// If this roleName already exists
				roleID = new Long(rs.getLong("roleID"));
				// The result set is closed before the same statement runs the next query.
				rs.close();

				List numbers = new ArrayList<>();
				int maxUD = 0;
				boolean udFound = false;
				// Picks up "UD-name" and "UDn-name" forms for this site and warehouse flag; a
				// prefix with no number in it is skipped when parsed below.
				String newSQL = "select rolename from role where siteid " + siteIdComparator + siteID + " and rolename like 'ud%-" + roleName
						+ "' AND districtWarehouseRole = " + districtWarehouse;
				rs = stmt.executeQuery(newSQL);
				while (rs.next()) {
					String temp = rs.getString("rolename");

					// An exact "UD-name" means the plain prefix is taken, so a numbered one is
					// needed.
					if (temp.equalsIgnoreCase("UD-" + roleName)) {
						udFound = true;
					}
					else {
						// Cuts out what lies between "UD" and "-name". Example: "UD12-Staff" has
						// length 10 and "Staff" has length 5, so substring(2, 4) gives "12".
						String numericCandidate = temp.substring(2, temp.length() - roleName.length() - 1);
						try {
							int i = Integer.parseInt(numericCandidate);
							numbers.add(new Integer(i));
						} catch (NumberFormatException ex) {
							// non-numeric suffixes are skipped
						}
					}
				}

				rs.close();
				String newRoleName;

				if (!udFound) {
					newRoleName = "UD-" + roleName;
				}
				else {
					// Sorted ascending so the scan below finds the smallest free number.
					Collections.sort(numbers);
					Integer[] integers = (Integer[]) numbers.toArray(new Integer[0]);

					maxUD = 0;
					// No numbers, or a smallest number above 1 (say [2, 3]), gives UD1.
					if (integers.length == 0 || integers[0].intValue() > 1) {
						maxUD = 1;
					}
					else {
						// Finds the first gap. [1, 2, 4] stops at 4 and picks 3.
						for (int i = 1; i < integers.length; i++) /* look for the first gap in the numbering */
						{
							if (integers[i].intValue() > (integers[i - 1].intValue() + 1)) {
								maxUD = integers[i - 1].intValue() + 1;
								break;
							}
						}
						// No gap: takes the largest plus one, so [1, 2, 3] gives 4.
						if (maxUD == 0) {
							maxUD = integers[integers.length - 1].intValue() + 1;
						}
					}

					newRoleName = "UD" + maxUD + "-" + roleName;
				}
				String newSortKey = StringHelper.makeSortKey(newRoleName, 60);
				// The new sort key is written along with the name so later duplicate checks see
				// the renamed role under its new key.
				SQL = "UPDATE role set rolename = '" + newRoleName + "' , sortablerolename = '" + newSortKey + "' where roleid = " + roleID;
				stmt.executeUpdate(SQL);

				// The rename ran as raw SQL, so Role's entity cache is invalidated and later Role
				// lookups through it do not return the old name.
				EJBHelper.invalidateEntityCache(Role.class);
			}
		} finally {
			DbUtil.closeNoThrow(rs, stmt, null);
		}
	}
}
