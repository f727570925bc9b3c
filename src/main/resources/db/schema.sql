-- The application's own schema and sample data (real-estate articles, cities, places, categories,
-- prices, users), shared by the web pages and the app's server. Run by the INIT of the JDBC URL
-- (db.properties) on every connection: tables are created once, and the sample rows are loaded
-- only while SAMPLE_DATA_LOADED is empty, that is when the database is new.

CREATE TABLE IF NOT EXISTS CATEGORY (
  CODE        VARCHAR2(10) PRIMARY KEY,
  LABEL_FR    VARCHAR2(100),
  LABEL_EN    VARCHAR2(100),
  LABEL_ES    VARCHAR2(100),
  LABEL_NL    VARCHAR2(100),
  LABEL_DE    VARCHAR2(100),
  LEVEL       NUMBER(2),
  PARENT_CODE VARCHAR2(10)
);

CREATE TABLE IF NOT EXISTS CITY (
  ID_CITY NUMBER(10) PRIMARY KEY,
  NAME    VARCHAR2(100) NOT NULL
);

CREATE TABLE IF NOT EXISTS PLACE (
  FK_CITY NUMBER(10) NOT NULL,
  NAME    VARCHAR2(100) NOT NULL,
  PRIMARY KEY (FK_CITY, NAME)
);

CREATE TABLE IF NOT EXISTS PRICE (
  ID     VARCHAR2(10) PRIMARY KEY,
  LABEL  VARCHAR2(100),
  FK_CAT VARCHAR2(10),
  -- the budget's range for the app's search: PRICE_MIN <= ARTICLE.PRICE < PRICE_MAX (none: no top)
  PRICE_MIN NUMBER(12,2),
  PRICE_MAX NUMBER(12,2)
);

CREATE TABLE IF NOT EXISTS USERS (
  ID_USER   NUMBER(10) PRIMARY KEY,
  LOGIN     VARCHAR2(50) NOT NULL UNIQUE,
  PWD       VARCHAR2(200),
  FIRSTNAME VARCHAR2(100),
  LASTNAME  VARCHAR2(100),
  EMAIL     VARCHAR2(200),
  TEL       VARCHAR2(50),
  ADDRESS   VARCHAR2(200),
  CP        VARCHAR2(20),
  CITY      VARCHAR2(100),
  PROFILE   VARCHAR2(20),
  CODLAN    VARCHAR2(2)
);

CREATE TABLE IF NOT EXISTS ARTICLE (
  ID_ART      NUMBER(10) PRIMARY KEY,
  LABEL       VARCHAR2(200) NOT NULL,
  DESCRIPTION VARCHAR2(2000),
  FK_USER     NUMBER(10),
  LOGIN       VARCHAR2(50),
  EMAIL       VARCHAR2(200),
  TEL         VARCHAR2(50),
  CITY        VARCHAR2(100),
  P_ADRESSE   VARCHAR2(200),
  P_LAT       NUMBER(12,8),
  P_LON       NUMBER(12,8),
  PRICE       NUMBER(12,2),
  FK_CAT1     VARCHAR2(10) NOT NULL,
  FK_CAT2     VARCHAR2(10),
  SURFACE     NUMBER(8,2),
  NB_SALO     NUMBER(3),
  NB_BEDR     NUMBER(3),
  NB_BATH     NUMBER(3),
  NB_ROOM     NUMBER(3),
  CUISINE     VARCHAR2(50),
  YN_TERR     CHAR(1),
  YN_POOL     CHAR(1),
  YN_GARD     CHAR(1),
  YN_GARA     CHAR(1),
  PHOTO       VARCHAR2(200), -- main photo under the webapp root; more in _site/<ID_ART>/
  DATCRE      DATE
);

CREATE TABLE IF NOT EXISTS USER_ART_FAV (
  FK_USER NUMBER(10) NOT NULL,
  FK_ART  NUMBER(10) NOT NULL,
  DATCRE  DATE,
  PRIMARY KEY (FK_USER, FK_ART)
);

CREATE SEQUENCE IF NOT EXISTS SEQ_ARTICLE START WITH 100;
CREATE SEQUENCE IF NOT EXISTS SEQ_USERS START WITH 100;
CREATE SEQUENCE IF NOT EXISTS SEQ_CITY START WITH 100;

-- Documents of an article, kept in the database (BLOB)
CREATE TABLE IF NOT EXISTS ARTICLE_DOC (
  ID_DOC   NUMBER(10) PRIMARY KEY,
  FK_ART   NUMBER(10) NOT NULL,
  DOC_NAME VARCHAR2(200),
  DOC      BLOB
);

CREATE SEQUENCE IF NOT EXISTS SEQ_ARTICLE_DOC START WITH 1;

CREATE TABLE IF NOT EXISTS SAMPLE_DATA_LOADED (LOADED_ON DATE);

INSERT INTO CATEGORY (CODE, LABEL_FR, LABEL_EN, LABEL_ES, LABEL_NL, LABEL_DE, LEVEL, PARENT_CODE)
SELECT * FROM (VALUES
  ('1', 'Appartement', 'Apartment', 'Apartamento', 'Appartement', 'Wohnung', 1, NULL),
  ('2', 'Maison', 'House', 'Casa', 'Huis', 'Haus', 1, NULL),
  ('3', 'Terrain', 'Land', 'Terreno', 'Grond', 'Grundstück', 1, NULL),
  ('4', 'Commerce', 'Commercial', 'Local comercial', 'Handelspand', 'Gewerbe', 1, NULL),
  ('11', 'Studio', 'Studio', 'Estudio', 'Studio', 'Studio', 2, '1'),
  ('12', 'Duplex', 'Duplex', 'Dúplex', 'Duplex', 'Maisonette', 2, '1'),
  ('21', 'Villa', 'Villa', 'Chalet', 'Villa', 'Villa', 2, '2'),
  ('22', 'Maison de ville', 'Town house', 'Casa adosada', 'Rijhuis', 'Stadthaus', 2, '2'),
  ('31', 'Terrain à bâtir', 'Building plot', 'Solar', 'Bouwgrond', 'Bauland', 2, '3'),
  ('41', 'Boutique', 'Shop', 'Tienda', 'Winkel', 'Laden', 2, '4'),
  ('42', 'Bureau', 'Office', 'Oficina', 'Kantoor', 'Büro', 2, '4'))
WHERE NOT EXISTS (SELECT 1 FROM SAMPLE_DATA_LOADED);

INSERT INTO CITY (ID_CITY, NAME)
SELECT * FROM (VALUES (1, 'Marrakech'), (2, 'Agadir'), (3, 'Essaouira'), (4, 'Tanger'))
WHERE NOT EXISTS (SELECT 1 FROM SAMPLE_DATA_LOADED);

INSERT INTO PLACE (FK_CITY, NAME)
SELECT * FROM (VALUES (1, 'Guéliz'), (1, 'Hivernage'), (1, 'Palmeraie'), (2, 'Founty'), (2, 'Talborjt'),
                      (3, 'Médina'), (4, 'Malabata'))
WHERE NOT EXISTS (SELECT 1 FROM SAMPLE_DATA_LOADED);

INSERT INTO PRICE (ID, LABEL, FK_CAT, PRICE_MIN, PRICE_MAX)
SELECT * FROM (VALUES
  ('1A', '< 100 000', '1', 0, 100000), ('1B', '100 000 - 250 000', '1', 100000, 250000), ('1C', '> 250 000', '1', 250000, NULL),
  ('2A', '< 250 000', '2', 0, 250000), ('2B', '250 000 - 600 000', '2', 250000, 600000), ('2C', '> 600 000', '2', 600000, NULL),
  ('3A', '< 50 000', '3', 0, 50000), ('3B', '> 50 000', '3', 50000, NULL),
  ('4A', '< 150 000', '4', 0, 150000), ('4B', '> 150 000', '4', 150000, NULL))
WHERE NOT EXISTS (SELECT 1 FROM SAMPLE_DATA_LOADED);

-- PWD as the app sends it: Base64 of AES (application.properties' ENCRYPTION_KEY) of "demo" and "agent"
INSERT INTO USERS (ID_USER, LOGIN, PWD, FIRSTNAME, LASTNAME, EMAIL, TEL, ADDRESS, CP, CITY, PROFILE, CODLAN)
SELECT * FROM (VALUES
  (1, 'demo', 'qRpor1a3ZoG0DokT3m621w==', 'Demo', 'User', 'demo@localhost', '+212 500 000 001', '1 rue des Palmiers', '40000', 'Marrakech', 'ADMIN', 'EN'),
  (2, 'agent', 'T5WI/gVqEVDNOmrZ5qxtBw==', 'Sara', 'Alami', 'agent@localhost', '+212 500 000 002', '12 avenue Hassan II', '80000', 'Agadir', 'AGENT', 'FR'))
WHERE NOT EXISTS (SELECT 1 FROM SAMPLE_DATA_LOADED);

INSERT INTO ARTICLE (ID_ART, LABEL, DESCRIPTION, FK_USER, LOGIN, EMAIL, TEL, CITY, P_ADRESSE, P_LAT, P_LON, PRICE,
                     FK_CAT1, FK_CAT2, SURFACE, NB_SALO, NB_BEDR, NB_BATH, NB_ROOM, CUISINE,
                     YN_TERR, YN_POOL, YN_GARD, YN_GARA, PHOTO, DATCRE)
SELECT * FROM (VALUES
  (1, 'Studio near the Koutoubia', 'Bright studio, furnished.', 2, 'agent', 'agent@localhost', '+212 500 000 002', 'Marrakech', 'Guéliz', 31.6295, -7.9811, 65000, '1', '11', 32, 0, 0, 1, 1, 'Open', 'N', 'N', 'N', 'N', '_site/1/photo.png', DATE '2024-01-15'),
  (2, 'Villa with pool', 'Large villa in the palm grove.', 2, 'agent', 'agent@localhost', '+212 500 000 002', 'Marrakech', 'Palmeraie', 31.6690, -7.9720, 850000, '2', '21', 420, 2, 5, 4, 9, 'Equipped', 'Y', 'Y', 'Y', 'Y', '_site/2/photo.png', DATE '2024-02-03'),
  (3, 'Sea view duplex', 'Duplex facing the bay.', 2, 'agent', 'agent@localhost', '+212 500 000 002', 'Agadir', 'Founty', 30.4000, -9.5900, 210000, '1', '12', 110, 1, 3, 2, 5, 'Equipped', 'Y', 'N', 'N', 'Y', '_site/3/photo.png', DATE '2024-03-10'),
  (4, 'Building plot', 'Plot with permit.', 1, 'demo', 'demo@localhost', '+212 500 000 001', 'Essaouira', 'Médina', 31.5085, -9.7595, 45000, '3', '31', 800, 0, 0, 0, 0, NULL, 'N', 'N', 'N', 'N', '_site/4/photo.png', DATE '2024-04-21'),
  (5, 'Shop in the medina', 'Corner shop.', 1, 'demo', 'demo@localhost', '+212 500 000 001', 'Essaouira', 'Médina', 31.5130, -9.7700, 120000, '4', '41', 40, 0, 0, 1, 1, NULL, 'N', 'N', 'N', 'N', '_site/5/photo.png', DATE '2024-05-02'),
  (6, 'Town house', 'Renovated riad-style house.', 2, 'agent', 'agent@localhost', '+212 500 000 002', 'Tanger', 'Malabata', 35.7800, -5.7800, 320000, '2', '22', 180, 1, 3, 2, 6, 'Traditional', 'Y', 'N', 'Y', 'N', '_site/6/photo.png', DATE '2024-06-18'),
  (7, 'Office in Hivernage', 'Offices with parking.', 1, 'demo', 'demo@localhost', '+212 500 000 001', 'Marrakech', 'Hivernage', 31.6200, -8.0100, 240000, '4', '42', 150, 0, 0, 2, 4, NULL, 'N', 'N', 'N', 'Y', '_site/7/photo.png', DATE '2024-07-07'),
  (8, 'Apartment in Talborjt', 'Three rooms, central.', 2, 'agent', 'agent@localhost', '+212 500 000 002', 'Agadir', 'Talborjt', 30.4220, -9.5980, 98000, '1', NULL, 85, 1, 2, 1, 3, 'Equipped', 'Y', 'N', 'N', 'N', '_site/8/photo.png', DATE '2024-08-30'))
WHERE NOT EXISTS (SELECT 1 FROM SAMPLE_DATA_LOADED);

INSERT INTO USER_ART_FAV (FK_USER, FK_ART, DATCRE)
SELECT * FROM (VALUES (1, 2, DATE '2024-09-01'), (1, 3, DATE '2024-09-02'))
WHERE NOT EXISTS (SELECT 1 FROM SAMPLE_DATA_LOADED);

INSERT INTO SAMPLE_DATA_LOADED (LOADED_ON)
SELECT CURRENT_DATE FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM SAMPLE_DATA_LOADED);
