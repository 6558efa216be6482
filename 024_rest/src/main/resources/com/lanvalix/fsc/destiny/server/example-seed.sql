-- An example district for a new server: the start runs it once when it is named after the home folder
-- (see the README). One district with two sites, patrons, a librarian's login, titles with copies.
-- Each statement ends with a semicolon at the end of a line; '--' lines are comments.

-- the district (its AASP registration as the AASP stand-in's token file names it)
INSERT INTO ConfigDistrict (DistrictID, DistrictName, CustomerNumber, GUID, AaspID, AaspServiceFlag, AaspSecrets, DestinyLocale)
  VALUES (1, 'Example District', '0012345', 'district-guid', 'district-app', 2, 'aasp-secret', 'en_US');
INSERT INTO SiteType (SiteTypeID, SiteTypeDescription) VALUES (1, 'High School'), (3, 'Elementary');

-- two library sites
INSERT INTO ConfigSite (SiteID, SiteName, SiteShortName, LibrarySite, AssetSite, TextbookSite, SiteTypeID, CustomerNumber, GUID, AllowTitlePeek, EnableSearchSuggestionsInQuest)
  VALUES (1, 'North High', 'NH', TRUE, TRUE, FALSE, 1, '0012345', 'site-guid-north', FALSE, TRUE),
         (2, 'South Elementary', 'SE', TRUE, FALSE, FALSE, 3, '0012345', 'site-guid-south', FALSE, TRUE);
INSERT INTO Role (RoleID, SiteID, RoleName, SortableRoleName, SessionTimeoutMillis)
  VALUES (1, 1, 'Guest', 'GUEST', 1800000), (2, 2, 'Guest', 'GUEST', 1800000), (3, NULL, 'Librarian', 'LIBRARIAN', 1800000);

-- patrons: two students at North High, a teacher at South Elementary who signs in as kate / SECRET
INSERT INTO PatronType (PatronTypeID, SiteID, PatronTypeDescription, MaxCheckouts, MaxHolds, PendingHoldExpire, ReadyHoldExpire)
  VALUES (1, NULL, 'Student', 5, 3, 30, 7), (2, NULL, 'Teacher', 20, 10, 30, 7);
INSERT INTO Users (UserID, LoginID, LoginIDUniqueKey, Password) VALUES (100, 'kate', 'KATE', '006001001007003001001001001001003001001001001004');
INSERT INTO Patron (PatronID, UserID, DistrictID, FirstName, LastName, GradeLevel, UserGUID)
  VALUES (1, NULL, 'D1', 'Ann', 'Lee', '10', 'patron-guid-1'),
         (2, NULL, 'D2', 'Bob', 'Lester', '11', 'patron-guid-2'),
         (3, 100, 'D3', 'Kate', 'Jackson', NULL, 'patron-guid-3');
INSERT INTO SitePatron (SiteID, PatronID, PatronBarcode, PatronTypeID, RoleID, PreferredSite)
  VALUES (1, 1, 'P100', 1, 1, TRUE), (1, 2, 'P200', 1, 1, TRUE), (2, 3, 'P300', 2, 3, TRUE);

-- three titles (their MARC records, and the cover ISBNs that saving a title takes from its 020s), with copies at both sites
INSERT INTO CircType (CircTypeID, SiteID, CircTypeDescription, DefaultLoanPeriod, DefaultMaxRenewals) VALUES (1, NULL, 'Regular', 14, 2);
INSERT INTO BibMaster (BibID, BibType, CollectionType, Title, Author, TitlePeekISBN, MultiTitlePeekISBN, Created, DateUpdated, MarcData) VALUES
  (7, 2, 0, 'The hitchhiker''s guide to the galaxy', 'Adams, Douglas', '9780345391803', '9780345391803', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, '<marc leader="     nam a22     7a 4500"><tag number="8" tagID="1">261215s        xx            000 0 eng d</tag><tag number="20" indicator1=" " indicator2=" " tagID="2"><subfield code="a">9780345391803</subfield></tag><tag number="100" indicator1="1" indicator2=" " tagID="3"><subfield code="a">Adams, Douglas</subfield></tag><tag number="245" indicator1="1" indicator2="0" tagID="4"><subfield code="a">The hitchhiker&apos;s guide to the galaxy</subfield><subfield code="c">by Adams, Douglas</subfield></tag><tag number="300" indicator1=" " indicator2=" " tagID="5"><subfield code="a">224 p.</subfield></tag><tag number="650" indicator1=" " indicator2="0" tagID="6"><subfield code="a">Science fiction</subfield></tag></marc>'),
  (8, 2, 0, 'Charlotte''s web', 'White, E. B.', '9780064400558', '9780064400558', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, '<marc leader="     nam a22     7a 4500"><tag number="8" tagID="1">261215s        xx            000 0 eng d</tag><tag number="20" indicator1=" " indicator2=" " tagID="2"><subfield code="a">9780064400558</subfield></tag><tag number="100" indicator1="1" indicator2=" " tagID="3"><subfield code="a">White, E. B.</subfield></tag><tag number="245" indicator1="1" indicator2="0" tagID="4"><subfield code="a">Charlotte&apos;s web</subfield><subfield code="c">by White, E. B.</subfield></tag><tag number="300" indicator1=" " indicator2=" " tagID="5"><subfield code="a">184 p.</subfield></tag><tag number="650" indicator1=" " indicator2="0" tagID="6"><subfield code="a">Pigs</subfield></tag></marc>'),
  (9, 2, 0, 'A field guide to birds', 'Peterson, Roger', '9780395740460', '9780395740460', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, '<marc leader="     nam a22     7a 4500"><tag number="8" tagID="1">261215s        xx            000 0 eng d</tag><tag number="20" indicator1=" " indicator2=" " tagID="2"><subfield code="a">9780395740460</subfield></tag><tag number="100" indicator1="1" indicator2=" " tagID="3"><subfield code="a">Peterson, Roger</subfield></tag><tag number="245" indicator1="1" indicator2="0" tagID="4"><subfield code="a">A field guide to birds</subfield><subfield code="c">by Peterson, Roger</subfield></tag><tag number="300" indicator1=" " indicator2=" " tagID="5"><subfield code="a">384 p.</subfield></tag><tag number="650" indicator1=" " indicator2="0" tagID="6"><subfield code="a">Birds</subfield></tag></marc>');
INSERT INTO Copy (CopyID, SiteID, BibID, CopyBarcode, CallNumber, CircTypeID, Status, CollectionType, Created) VALUES
  (70, 1, 7, 'T70', 'FIC ADA', 1, 0, 0, CURRENT_TIMESTAMP),
  (71, 1, 7, 'T71', 'FIC ADA', 1, 0, 0, CURRENT_TIMESTAMP),
  (80, 2, 8, 'T80', 'FIC WHI', 1, 0, 0, CURRENT_TIMESTAMP),
  (90, 1, 9, 'T90', '598 PET', 1, 0, 0, CURRENT_TIMESTAMP);

-- the system-control number (035) of the galaxy title as the catalog's headings keep it: as it stands and without its prefix
INSERT INTO BibHeadings (BibID, CollectionType, TagNumber, SearchKey) VALUES (7, 0, 35, '(OCoLC) 00045678'), (7, 0, 35, '00045678');

-- the BiblioCommons connector (/rest/ils/bc/...): the public half of the "bc" key that signs its calls (the example key
-- store 024_rest/src/test/resources/bc-example/bc-destiny.dat), and the sites that take part with their library support
UPDATE ConfigDistrict SET BCConfiguration = '{"publicKey":"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8H0A1xkF+fViycDZrjXxbwyguWL2xsC6d7OBxg23+o0V5dECnQs+kVVeAL25Ef29/+dMEeirn+rmoxaJCirUQXUx59hVquVMM1QlwMQeKu5Sg3zbaFyh+0zV9ex3vat4SI0BoMZqR6S5ELZ4p+V5Pgjm/GVRQ9w+g2/xltAlQowIDAQAB"}',
  BCParticipants = '[{"siteId":1,"supportExpires":"2099-06-30","supportCurrent":true},{"siteId":2,"supportExpires":"2099-06-30","supportCurrent":true}]' WHERE DistrictID = 1;

-- each library title's BibLibrary row (the keyword index reads it)
INSERT INTO BibLibrary (BibID) VALUES (7), (8), (9);
