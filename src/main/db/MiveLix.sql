-- Schema and sample data of the bundled database; the build makes assets/MiveLix.db from this file.
-- Column names stay unique across the tables that the queries join with * or read by bare name.
PRAGMA encoding = 'UTF-8';

CREATE TABLE Version (versionCode INTEGER);
INSERT INTO Version VALUES (1400);

CREATE TABLE GlobalBirdData (_id INTEGER PRIMARY KEY, name TEXT, name2 TEXT, category TEXT, family TEXT,
  taxo1 TEXT, taxo2 TEXT, range1 TEXT, range2 TEXT, IUCNstatus TEXT, describedBy TEXT, speciesText TEXT,
  ebird TEXT, numCountries INTEGER, name_french TEXT, name_german TEXT, name_chinese TEXT, name_japanese TEXT,
  name_russian TEXT, name_spanish TEXT, name_portuguese TEXT);
INSERT INTO GlobalBirdData VALUES
 (101, 'Colombian Chachalaca', 'Chachalaca Colombiana', 'GALLIFORMES', 'Cracidae', 'Ortalis', 'columbiana',
  'SA : Magdalena and Cauca valleys of Colombia', 'Resident', 'LC', 'Hellmayr, 1906',
  'Noisy groups keep to dry forest edges; bare red throat skin and scaled <a href=glossary://lores>lores</a>.', 'colcha1', 1,
  'Ortalide de Colombie', 'Kolumbientschatschalaka', '哥伦比亚小冠雉', 'コロンビアヒメシャクケイ', 'Колумбийская чачалака',
  'Guacharaca Colombiana', 'Aracuã-colombiano'),
 (102, 'Speckled Chachalaca', 'Variable Chachalaca', 'GALLIFORMES', 'Cracidae', 'Ortalis', 'guttata',
  'SA : w Amazonia', 'Resident', 'LC', 'Spix, 1825',
  'Common in second growth and river edges of the Amazonian lowlands.', 'specha3', 3,
  'Ortalide à tête rousse', 'Tropfenbrusttschatschalaka', '斑胸小冠雉', 'ホシムネヒメシャクケイ', 'Крапчатая чачалака',
  'Guacharaca Moteada', 'Aracuã-pintado'),
 (201, 'Dusky Starfrontlet', 'Glittering Starfrontlet', 'APODIFORMES', 'Trochilidae', 'Coeligena', 'orina',
  'SA : Western Andes of Colombia', 'Resident', 'EN', 'Wetmore, 1953',
  'Known from a few sites of elfin forest and paramo edge in the Western Andes.', 'dussta1', 1,
  'Inca sombre', 'Orinainka', '暗色星额蜂鸟', 'クロインカハチドリ', 'Тёмный инка',
  'Inca Ennegrecido', 'Inca-escuro'),
 (202, 'Collared Inca', 'Gould''s Inca', 'APODIFORMES', 'Trochilidae', 'Coeligena', 'torquata',
  'SA : Andes, Venezuela to Bolivia', 'Resident', 'LC', 'Boissonneau, 1840',
  'A large black and white hummingbird of humid montane forest.', 'colinc1', 3,
  'Inca à collier', 'Halsband-Andenkolibri', '领星额蜂鸟', 'エリマキインカハチドリ', 'Ошейниковый инка',
  'Inca Collarejo', 'Inca-de-colar'),
 (301, 'Scrub Tanager', 'Scrub Tanager', 'PASSERIFORMES', 'Thraupidae', 'Tangara', 'vitriolina',
  'SA : Andes of Colombia and n Ecuador', 'Resident', 'LC', 'Cabanis, 1850',
  'Gardens, scrub and open woodland in dry inter-Andean valleys.', 'scrtan1', 2,
  'Calliste vitrioline', 'Buschtangare', '灌丛唐纳雀', 'ヤブフウキンチョウ', 'Кустарниковая танагра',
  'Tangara Rastrojera', 'Saíra-de-capoeira'),
 (302, 'Bay-headed Tanager', 'Bay-headed Tanager', 'PASSERIFORMES', 'Thraupidae', 'Tangara', 'gyrola',
  'SA : Costa Rica to Bolivia and Brazil', 'Resident', 'LC', 'Linnaeus, 1758',
  'Joins mixed flocks in the canopy of humid forest.', 'bahtan1', 5,
  'Calliste rouverdin', 'Rotkopftangare', '栗头唐纳雀', 'クリガシラフウキンチョウ', 'Рыжеголовая танагра',
  'Tangara Rastrojera Cabecirrufa', 'Saíra-de-cabeça-castanha'),
 (303, 'Multicolored Tanager', 'Multicoloured Tanager', 'PASSERIFORMES', 'Thraupidae', 'Chlorochrysa', 'nitidissima',
  'SA : Western and Central Andes of Colombia', 'Resident', 'VU', 'Sclater, 1874',
  'A dazzling endemic of the cloud forest canopy.', 'multan1', 1,
  'Calliste multicolore', 'Vielfarbentangare', '多色唐纳雀', 'ゴシキフウキンチョウ', 'Многоцветная танагра',
  'Tangara Multicolor', 'Saíra-multicolorida'),
 (401, 'Great Thrush', 'Great Thrush', 'PASSERIFORMES', 'Turdidae', 'Turdus', 'fuscater',
  'SA : Andes, Venezuela to Bolivia', 'Resident', 'LC', 'Lafresnaye & d''Orbigny, 1837',
  'The large dark thrush of Andean towns, fields and forest edges.', 'grethr1', 3,
  'Grive géante', 'Riesendrossel', '大鸫', 'オオツグミ', 'Большой дрозд',
  'Mirla Patinaranja', 'Sabiá-gigante'),
 (402, 'Black-hooded Thrush', 'Black-hooded Thrush', 'PASSERIFORMES', 'Turdidae', 'Turdus', 'olivater',
  'SA : n Colombia and Venezuela', 'Resident', 'LC', 'Lafresnaye, 1848',
  'Montane forest and its edges in the Santa Marta range and Perija.', 'blhthr1', 2,
  'Merle à capuchon', 'Kappendrossel', '黑头鸫', 'ズキンツグミ', 'Черноголовый дрозд',
  'Mirla Capirotada', 'Sabiá-de-capuz');

CREATE TABLE Countries (_id INTEGER PRIMARY KEY, country TEXT);
INSERT INTO Countries VALUES (195, 'Colombia'), (97, 'Panama'), (37, 'Ecuador'), (203, 'Venezuela'), (35, 'Brazil');

CREATE TABLE ByCountry (_id INTEGER, country INTEGER, info TEXT);
INSERT INTO ByCountry VALUES (101, 195, ''), (102, 195, ''), (102, 37, ''), (102, 35, ''),
 (201, 195, ''), (202, 195, ''), (202, 203, ''), (202, 37, ''), (301, 195, ''), (301, 37, ''),
 (302, 195, ''), (302, 97, ''), (302, 203, ''), (302, 37, ''), (302, 35, ''), (303, 195, ''),
 (401, 195, ''), (401, 203, ''), (401, 37, ''), (402, 195, ''), (402, 203, 'A');

CREATE TABLE Photos (_id INTEGER PRIMARY KEY, species_id INTEGER, free TEXT, photographer_name TEXT,
  photographer_usage TEXT, summary TEXT, subspecies TEXT, location TEXT, description TEXT);
INSERT INTO Photos VALUES
 (7001, 101, 'Y', 'Ana Rojas', 'CC BY-SA 4.0', '1 Adult', '', 'Honda, Tolima', 'Calling from a fence post'),
 (7002, 101, 'N', 'Luis Pardo', 'All rights reserved; used in this guide with the photographer''s permission', '2 Group', '', 'Mariquita, Tolima', ''),
 (7003, 201, 'Y', 'Ana Rojas', 'CC BY-NC 4.0', '1 Male', '', 'Las Orquideas, Antioquia', ''),
 (7004, 302, 'N', 'Luis Pardo', 'CC BY-NC-ND 4.0', '1 Adult', 'toddi', 'Minca, Magdalena', '');

CREATE TABLE SubSpecies (_id INTEGER, subspecies TEXT, range1 TEXT);
INSERT INTO SubSpecies VALUES (202, 'C. t. conradii', 'Venezuela and ne Colombia'),
 (202, 'C. t. torquata', 'Andes of Colombia to n Peru');

CREATE TABLE SoundFiles (_id INTEGER PRIMARY KEY, _id2 INTEGER, license TEXT, author TEXT, date TEXT,
  country TEXT, location TEXT, comments TEXT);
INSERT INTO SoundFiles VALUES
 (5001, 101, '0', 'Marta Gil', '2019-03-02', 'Colombia', 'Honda, Tolima', 'Dawn chorus of a group'),
 (5002, 201, '1', 'Marta Gil', '2018-07-11', 'Colombia', 'Frontino, Antioquia', 'Song'),
 (5003, 302, '3', 'Pedro Leon', '2020-01-20', 'Colombia', 'Minca, Magdalena', 'Call notes'),
 (5004, 302, '4', 'Pedro Leon', '2021-05-05', 'Colombia', 'Minca, Magdalena', 'Song');

CREATE TABLE Categories (name TEXT, description TEXT);
INSERT INTO Categories VALUES ('Ortalis', 'Chachalacas: slender, long-tailed cracids of lowland forest edges.'),
 ('Coeligena', 'Incas and starfrontlets: long-billed hummingbirds of the Andes.'),
 ('Tangara', 'Colourful tanagers that forage in mixed canopy flocks.'),
 ('Turdus', 'True thrushes, many of them fine songsters.');

CREATE TABLE ShapefileIndex (g_key TEXT, g_keyint INTEGER);
INSERT INTO ShapefileIndex VALUES ('Colombian Chachalaca', 1);
CREATE TABLE ShapefileComments (g_keyint INTEGER, g_comments TEXT);
INSERT INTO ShapefileComments VALUES (1, 'Also spreading into the upper Sinu valley.');

CREATE TABLE Location (_id TEXT PRIMARY KEY, name TEXT, dept TEXT, area TEXT, rating INTEGER, website TEXT,
  email TEXT, facebook TEXT, telephone1 TEXT, telephone2 TEXT, telephone3 TEXT, lat REAL, long REAL,
  altitude TEXT, address TEXT, information TEXT, directions TEXT, _byRoad INTEGER, _byTrail INTEGER,
  _by4x4 INTEGER, _boots INTEGER, _horses INTEGER, _mobile INTEGER, _family INTEGER, _photos INTEGER,
  _electricity INTEGER, _restaurant INTEGER, _shower INTEGER, _wifi INTEGER);
INSERT INTO Location VALUES
 ('RBLAN', 'Rio Blanco Reserve', 'Caldas', 'CAN', 4, 'www.rioblanco.example', 'info@rioblanco.example', 'rioblanco',
  '+57 6 000 0001', '', '', 5.074, -75.438, '2150-3700 m', 'Km 3 via Rio Blanco, Manizales',
  'Cloud forest with antpitta feeders and many hummingbirds.', 'From Manizales take the road to the water works.',
  1, 1, 0, 1, 0, 1, 1, 1, 1, 1, 1, 0),
 ('CHICA', 'Chicaque Natural Park', 'Cundinamarca', 'EAN', 3, 'www.chicaque.example', 'info@chicaque.example', 'chicaque',
  '+57 1 000 0002', '+57 1 000 0003', '', 4.608, -74.306, '2100-2700 m', 'Via Soacha - La Mesa km 9',
  'Oak forest trails on the western slope of the Eastern Andes.', 'From Bogota towards Soacha and La Mesa.',
  1, 1, 0, 1, 1, 1, 1, 0, 1, 1, 0, 1),
 ('PEDRO', 'Laguna de Pedro Palo', 'Cundinamarca', 'EAN', 2, '', '', '',
  '', '', '', 4.685, -74.392, '2000 m', 'Tena, Cundinamarca',
  'A forested lake with dry scrub around it.', 'From Tena take the track to the lake.',
  0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0);

CREATE TABLE LocationPhotos (_id INTEGER PRIMARY KEY, loc_id TEXT, description TEXT);
INSERT INTO LocationPhotos VALUES (801, 'RBLAN', 'Feeder clearing'), (802, 'CHICA', 'Main trail'), (803, 'PEDRO', 'The lake');

CREATE TABLE BirdIndex (_id INTEGER, code5 TEXT);
INSERT INTO BirdIndex VALUES (202, 'RBLAN'), (401, 'RBLAN'), (402, 'RBLAN'), (302, 'CHICA'), (401, 'CHICA'), (301, 'PEDRO');

CREATE TABLE Page (_id INTEGER PRIMARY KEY, category TEXT, name TEXT, page TEXT, sort INTEGER);
INSERT INTO Page VALUES (1, 'Introduction', 'How to use this guide', '<p>Browse by order, family and genus, or search by name.</p>', 1);

CREATE TABLE Glossary (name TEXT, description TEXT);
INSERT INTO Glossary VALUES ('lore', 'The area between the eye and the base of the bill.'),
 ('speculum', 'A bright patch on the secondaries of a wing.');

CREATE TABLE recentMP3 (_id INTEGER PRIMARY KEY, played TEXT);
CREATE TABLE recentVIEW (_id INTEGER PRIMARY KEY, viewed TEXT);
