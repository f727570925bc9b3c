-- Stand-in for the Oracle database the framework's SQL is written for: what H2 (MODE=Oracle)
-- lacks, run by the INIT of the JDBC URL (db.properties) on every connection, so idempotent.

-- Oracle's data dictionary view read by Dictionnary: Oracle type names, NULLABLE Y/N,
-- DATA_LENGTH within int range (4000 for LOBs, as Oracle gives).
CREATE OR REPLACE VIEW USER_TAB_COLUMNS AS
SELECT TABLE_NAME, COLUMN_NAME,
       CASE WHEN IS_NULLABLE = 'YES' THEN 'Y' ELSE 'N' END AS NULLABLE,
       CASE WHEN DATA_TYPE = 'CHARACTER VARYING' THEN 'VARCHAR2'
            WHEN DATA_TYPE = 'CHARACTER' THEN 'CHAR'
            WHEN DATA_TYPE IN ('NUMERIC', 'DECIMAL', 'DECFLOAT', 'INTEGER', 'BIGINT', 'SMALLINT', 'TINYINT',
                               'DOUBLE PRECISION', 'REAL') THEN 'NUMBER'
            WHEN DATA_TYPE = 'DATE' OR DATA_TYPE LIKE 'TIMESTAMP%' THEN 'DATE'
            WHEN DATA_TYPE = 'BINARY LARGE OBJECT' THEN 'BLOB'
            WHEN DATA_TYPE = 'CHARACTER LARGE OBJECT' THEN 'CLOB'
            ELSE DATA_TYPE END AS DATA_TYPE,
       CAST(CASE WHEN CHARACTER_MAXIMUM_LENGTH IS NULL THEN 22
                 WHEN CHARACTER_MAXIMUM_LENGTH > 4000 THEN 4000
                 ELSE CHARACTER_MAXIMUM_LENGTH END AS INT) AS DATA_LENGTH,
       CASE WHEN DATA_TYPE IN ('NUMERIC', 'DECIMAL') THEN NUMERIC_PRECISION END AS DATA_PRECISION,
       CASE WHEN DATA_TYPE IN ('NUMERIC', 'DECIMAL') THEN NUMERIC_SCALE
            WHEN DATA_TYPE IN ('INTEGER', 'BIGINT', 'SMALLINT', 'TINYINT') THEN 0 END AS DATA_SCALE
  FROM INFORMATION_SCHEMA.COLUMNS
 WHERE TABLE_SCHEMA = SCHEMA();

-- Oracle's empty_blob(), used when a mandatory BLOB column is inserted.
CREATE ALIAS IF NOT EXISTS EMPTY_BLOB AS $$
byte[] emptyBlob() {
    return new byte[0];
}
$$;

-- Replaces CONVERT(col, 'US7ASCII', ...) in searches (application.properties DB.CONVERT.FUNCTION):
-- strips diacritics as Oracle's conversion to US7ASCII does.
CREATE ALIAS IF NOT EXISTS TO_US7ASCII AS $$
String toUs7Ascii(String s) {
    return s == null ? null : java.text.Normalizer.normalize(s, java.text.Normalizer.Form.NFD).replaceAll("\\p{M}", "");
}
$$;

-- Stands in for the stored procedure RENEW_ARTICLE, run by the button of the list
-- ARTICLES_RENEW (ListServlet EXECUTE_STORED_PROC): the ad's date becomes today.
CREATE ALIAS IF NOT EXISTS RENEW_ARTICLE AS $$
void renewArticle(java.sql.Connection conn, java.math.BigDecimal id) throws java.sql.SQLException {
    try (java.sql.PreparedStatement st = conn.prepareStatement("UPDATE ARTICLE SET DATCRE = CURRENT_DATE WHERE ID_ART = ?")) {
        st.setBigDecimal(1, id);
        if (st.executeUpdate() == 0) {
            throw new java.sql.SQLException("Article " + id + " not found");
        }
    }
}
$$;
