-- Sample script for DatabaseExample: one table of several column types, a few rows, a query.
CREATE TABLE PARTS (
    ID INTEGER PRIMARY KEY,
    SERIAL BIGINT,
    BIN SMALLINT,
    PRICE DOUBLE PRECISION,
    NAME VARCHAR(40),
    ADDED DATE,
    CHECKED TIMESTAMP,
    IN_STOCK BOOLEAN
);

/* Rows 2 and 3 leave some values NULL;
   the -- inside the quotes below is data, not a comment. */
INSERT INTO PARTS VALUES (1, 9000000001, 12, 2.5, 'bolt', DATE '2024-03-01', TIMESTAMP '2024-03-01 09:15:00', TRUE);
INSERT INTO PARTS VALUES (2, 9000000002, NULL, 0.75, 'nut -- M6', DATE '2024-03-02', NULL, FALSE);
INSERT INTO PARTS VALUES (3, NULL, 7, NULL, NULL, NULL, TIMESTAMP '2024-03-03 17:45:30', NULL);

SELECT * FROM PARTS ORDER BY ID;
