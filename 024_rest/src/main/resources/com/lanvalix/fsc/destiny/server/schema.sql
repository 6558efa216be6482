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
