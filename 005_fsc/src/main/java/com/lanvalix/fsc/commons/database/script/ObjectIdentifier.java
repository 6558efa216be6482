/*
 * Represents a catalog, schema and object name together with a lower-cased copy of each, so
 * equals, hashCode and compareTo ignore letter case while the getters, toString and the two
 * bracketed script strings keep the names as given. Every constructor passes through init, which
 * rejects a missing object name or an 'sa' schema and then stores the three parts through the
 * setters, where a 'dbo' schema is left unset. Because ordering and equality agree, instances can
 * be sorted or kept in sets, as TableInfo does for its dependencies.
 */
package com.lanvalix.fsc.commons.database.script;

/**
 * This class represents the identity of a database object (table, view, function, etc). This is
 * not used directly by those other classes, but the most generic class that can be applied to encapsulate
 * identitied of database objects.
 * 
 * Names are compared case-insensitively; a "dbo" schema is treated as no schema.
 * 
 * A dotted name is read as 'catalog.schema.name', 'schema.name' or 'name'.
 */
public final class ObjectIdentifier implements Comparable<ObjectIdentifier> {
    /**
     * name (catalog)
     * > schema
     * >  table/index/function
     */

    public ObjectIdentifier(String database, String entityName) {
        // A non-null database argument replaces any catalog parsed from entityName, so new
        // ObjectIdentifier("db", "s.t") gives catalog db, schema s and object t.
        this(entityName);
        setCatalogName(database);
    }
    public ObjectIdentifier(String entityName) {
        // The split is on literal dots; a name with more than three parts leaves all three names
        // null, so init throws, and a leading dot as in ".t" yields an empty schema string with
        // object t.
        String parts[] = entityName.split("\\.");

        String catalogName = null;
        String schemaName = null;
        String objectName = null;
        if(parts.length == 3) {
            objectName = parts[2];
            schemaName = parts[1];
            catalogName = parts[0];
        }

        if(parts.length == 2) {
            objectName = parts[1];
            schemaName = parts[0];
        }

        if(parts.length == 1) {
            objectName = parts[0];
        }

        init(catalogName, schemaName, objectName);
    }
    public ObjectIdentifier(String catalogName, String schemaName, String objectName) {
        init(catalogName, schemaName, objectName);
    }

    private String normalizedCatalogName = null;
    private String catalogName = null;

    private String normalizedSchemaName = null;
    private String schemaName = null;

    private String normalizedObjectName = null;
    private String objectName = null;

    private void init(String catalogName, String schemaName, String objectName) {
        if(objectName == null) {
            throw new IllegalArgumentException("Object name is required");
        }
        // The check runs on the raw schema before setSchemaName and ignores letter case, so "SA.t"
        // is rejected just like "sa.t".
        if("sa".equalsIgnoreCase(schemaName)) {
            throw new IllegalArgumentException("Sa user is disallowed for a schema name");
        }

        setCatalogName(catalogName);
        setSchemaName(schemaName);
        setObjectName(objectName);
    }

    private void setObjectName(String s) {
            objectName = s;
            if (objectName != null) {
                normalizedObjectName = objectName.toLowerCase();
            }
    }
    private void setSchemaName(String s) {
        // "dbo" in any letter case is dropped, so "dbo.t" and "DBO.t" both have no schema.
        if(!"dbo".equalsIgnoreCase(s)) {
            schemaName = s;
        }
        if (schemaName != null) {
            normalizedSchemaName = schemaName.toLowerCase();
        }
    }
    private void setCatalogName(String s) {
            catalogName = s;
            if (catalogName != null) {
                normalizedCatalogName = catalogName.toLowerCase();
            }
    }

    @Override
    public int hashCode() {
        // Combines the lower-cased names, a null part counting as 0, so two identifiers that are
        // equal under equals always hash alike.
        final int prime = 31;
        int result = 1;
        result = prime
                * result
                + ((normalizedCatalogName == null) ? 0 : normalizedCatalogName
                        .hashCode());
        result = prime
                * result
                + ((normalizedObjectName == null) ? 0 : normalizedObjectName
                        .hashCode());
        result = prime
                * result
                + ((normalizedSchemaName == null) ? 0 : normalizedSchemaName
                        .hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final ObjectIdentifier other = (ObjectIdentifier) obj;
        // Each part matches when both lower-cased copies are null or their texts are equal, so
        // "Sales.Orders" equals "sales.ORDERS" and "dbo.t" equals "t".
        if (normalizedCatalogName == null) {
            if (other.normalizedCatalogName != null)
                return false;
        } else if (!normalizedCatalogName.equals(other.normalizedCatalogName))
            return false;
        if (normalizedObjectName == null) {
            if (other.normalizedObjectName != null)
                return false;
        } else if (!normalizedObjectName.equals(other.normalizedObjectName))
            return false;
        if (normalizedSchemaName == null) {
            if (other.normalizedSchemaName != null)
                return false;
        } else if (!normalizedSchemaName.equals(other.normalizedSchemaName))
            return false;
        return true;
    }

    public String toCreateString() {
        // what we want out is [schema].[table]
        StringBuilder rtn = new StringBuilder();
        // The catalog is never written here; schema s with object t gives "[s].[t]", and with no
        // schema the result is just "[t]".
        if (schemaName != null) {
            rtn.append("[").append(schemaName).append("]");
        }
        if (rtn.length() > 0) {
            rtn.append(".");
        }
        rtn.append("[").append(objectName).append("]");
        return rtn.toString();
    }

    public String toLookupString() {
        // what we want out is [catalog].[schema].[table], leaving out any segments that are not populated
        StringBuilder rtn = new StringBuilder();
        // With a catalog but no schema the dot is written twice, so catalog db with object t gives
        // "[db]..[t]"; with all three parts the result is "[db].[s].[t]".
        if (catalogName != null) {
            rtn.append("[").append(catalogName).append("]");
            rtn.append(".");
        }
        if (schemaName != null) {
            rtn.append("[").append(schemaName).append("]");
        }
        if (rtn.length() > 0) {
            rtn.append(".");
        }
        rtn.append("[").append(objectName).append("]");
        return rtn.toString();
    }

    @Override
    public String toString() {
        // Shows the names as given, with an absent part printed as null, e.g. "(null,s,T)".
        return "(" + catalogName + "," + schemaName + "," + objectName + ")";
    }


    private static int nullSafeCompareTo(String a, String b) {
        // Puts a null part before any non-null one; two non-null parts compare by String.compareTo
        // on the lower-cased texts passed in.
        return a == null ? (b == null ? 0 : -1) : (b == null ? 1 : (a.compareTo(b)));
    }

    @Override
    public int compareTo(ObjectIdentifier o) {
        // Sorts by catalog, then schema, then object name, so (null,null,zz) comes before
        // (db,null,aa) because its catalog is null.
        int result = nullSafeCompareTo(normalizedCatalogName, o.normalizedCatalogName);
        if (result == 0) {
            result = nullSafeCompareTo(normalizedSchemaName, o.normalizedSchemaName);
            if (result == 0) {
                result = nullSafeCompareTo(normalizedObjectName, o.normalizedObjectName);
            }
        }
        return result;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getObjectName() {
        return objectName;
    }
}
