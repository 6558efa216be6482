-- The tables the server's SQL uses that no entity of the model maps; the start runs this after
-- Hibernate has made the entity model's tables, and adds a SeqTable row for each sequence that an
-- entity's id generator names. Each statement ends with a semicolon at the end of a line.
CREATE TABLE IF NOT EXISTS SeqTable (SeqName VARCHAR(64) NOT NULL PRIMARY KEY, CurrentValue BIGINT NOT NULL);
-- the queues that the job service's joblets (churchill-service.xml) work through
CREATE TABLE IF NOT EXISTS PendingAudit (AuditID BIGINT NOT NULL PRIMARY KEY, Created DATETIME, TransType INT, TransModifier INT, CopyID BIGINT, PatronID BIGINT, DateDue DATETIME, OriginatorUserID BIGINT, CopyStatus BIGINT, PatronEmpowered BIT, Amount BIGINT, CurrencyUnitID BIGINT);
CREATE TABLE IF NOT EXISTS PendingSiteBibCounts (Sequence BIGINT IDENTITY PRIMARY KEY, SiteID BIGINT, BibID BIGINT);
CREATE TABLE IF NOT EXISTS PendingVopacSubject (Sequence BIGINT IDENTITY PRIMARY KEY, BibID BIGINT);
CREATE TABLE IF NOT EXISTS AssetTemplateReconciliationQueue (Sequence BIGINT IDENTITY PRIMARY KEY, BibID BIGINT, TemplateType INT);
-- SQL Server's catalog as the code's SQL reads it (the district's tables are dbo's)
CREATE SCHEMA IF NOT EXISTS dbo;
CREATE OR REPLACE VIEW dbo.sysobjects AS SELECT CAST(ROW_NUMBER() OVER (ORDER BY TABLE_SCHEMA, TABLE_NAME) AS INT) AS id, TABLE_NAME AS name, CASE WHEN TABLE_TYPE = 'VIEW' THEN 'V' ELSE 'U' END AS xtype, CASE WHEN TABLE_SCHEMA = 'PUBLIC' THEN 'dbo' ELSE TABLE_SCHEMA END AS SchemaName FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA <> 'INFORMATION_SCHEMA';
CREATE ALIAS IF NOT EXISTS object_id FOR 'com.lanvalix.fsc.destiny.server.SqlServerCatalog.objectId';
CREATE ALIAS IF NOT EXISTS OBJECTPROPERTY FOR 'com.lanvalix.fsc.destiny.server.SqlServerCatalog.objectProperty';
-- a title's MARC record, which BibMaster keeps out of its mapped columns
ALTER TABLE BibMaster ADD COLUMN IF NOT EXISTS MarcData CLOB;
-- the catalog's tables (searches, title details, My List, system-control search)
CREATE TABLE IF NOT EXISTS QuizBibMasterJoin (QuizID BIGINT NOT NULL, BibID BIGINT NOT NULL, TagNumber INT DEFAULT 0, Created DATETIME, Updated DATETIME);
CREATE TABLE IF NOT EXISTS BibHeadings (BibID BIGINT NOT NULL, CollectionType INT DEFAULT 0, TagNumber INT DEFAULT 0, SearchKey VARCHAR(400));
CREATE TABLE IF NOT EXISTS SearchStatistics (SiteID BIGINT, SearchDate DATETIME, SearchSource INT, SearchType INT, SearchTerm VARCHAR(400), HitCount BIGINT, Limiters VARCHAR(4000), ClientType INT);
CREATE TABLE IF NOT EXISTS MyListDetail (ListID BIGINT NOT NULL, BibID BIGINT NOT NULL, CollectionType INT DEFAULT 0, CitationID BIGINT);
CREATE TABLE IF NOT EXISTS MyListOwnershipJoin (ListID BIGINT NOT NULL, UserID BIGINT NOT NULL);
CREATE TABLE IF NOT EXISTS OnlineResourcesListDetail (OnlineResourcesListDetailID BIGINT NOT NULL PRIMARY KEY, ListID BIGINT, OnlineResourceType INT, Title VARCHAR(400), URL VARCHAR(2000), Synopsis VARCHAR(4000), Topic VARCHAR(400), ImageDataID VARCHAR(100), ImageDataURL VARCHAR(2000), GradeLevel3to5 BIT DEFAULT FALSE, GradeLevel6to8 BIT DEFAULT FALSE, GradeLevel9to12 BIT DEFAULT FALSE);
-- the district's tables as the code's SQL names them with their database and owner, [<DB_NAME>].[circcatadmin].[...]
CREATE SCHEMA IF NOT EXISTS circcatadmin;
CREATE OR REPLACE VIEW circcatadmin.ConfigDistrict AS SELECT * FROM PUBLIC.ConfigDistrict;
-- the permissions of each role (SessionStoreProxy.canDo)
CREATE TABLE IF NOT EXISTS Permissions (RoleID BIGINT NOT NULL, Permission VARCHAR(100) NOT NULL);
-- a Lanvalix e-book copy's URL, which Copy keeps out of its mapped columns (the BiblioCommons harvest adds it to the MARC as an 856)
ALTER TABLE Copy ADD COLUMN IF NOT EXISTS LanvalixEBookURL VARCHAR(2000);
-- a title's Lexile and Fountas & Pinnell levels, which the keyword index reads (MarcKeywordBean)
CREATE TABLE IF NOT EXISTS LexileBibMasterJoin (LexileID BIGINT NOT NULL, BibID BIGINT NOT NULL);
CREATE TABLE IF NOT EXISTS LexileExpiredSiteJoin (SiteID BIGINT NOT NULL, BibID BIGINT NOT NULL, LexileCode VARCHAR(10), LexileLevel INT);
CREATE TABLE IF NOT EXISTS FountasBibMasterJoin (FountasID BIGINT NOT NULL, BibID BIGINT NOT NULL);
CREATE TABLE IF NOT EXISTS FountasExpiredSiteJoin (SiteID BIGINT NOT NULL, BibID BIGINT NOT NULL, FountasLevelSortable INT);
-- the title peek covers cached under the image cache folder (TitlePeekManager), one row a file
CREATE TABLE IF NOT EXISTS ImageCacheData (ImagePath VARCHAR(400), FileSize INT, CacheDate DATETIME);
