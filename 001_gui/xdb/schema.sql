-- Schema of the timing database (H2 1.1). The build runs this file and views.sql as user jexa
-- into xdb/db, the template that data.Database.createData copies for every new database.
CREATE SCHEMA IF NOT EXISTS JEXA;
SET SCHEMA JEXA;

CREATE TABLE db_infos (
  info_type VARCHAR(30) PRIMARY KEY,
  info_value VARCHAR(200)
);
INSERT INTO db_infos (info_type, info_value) VALUES ('DB_VERSION', '1.16');

CREATE SEQUENCE bookings_s START WITH 1;
CREATE SEQUENCE boxes_s START WITH 1;
CREATE SEQUENCE events_s START WITH 1;
CREATE SEQUENCE man_bookings_s START WITH 1;
CREATE SEQUENCE parties_s START WITH 1;
CREATE SEQUENCE penalties_s START WITH 1;
CREATE SEQUENCE penalty_types_s START WITH 1;
CREATE SEQUENCE races_s START WITH 1;
CREATE SEQUENCE teams_s START WITH 1;
CREATE SEQUENCE term_bookings_s START WITH 1;
CREATE SEQUENCE transponders_s START WITH 1;
CREATE SEQUENCE mx_point_types_s START WITH 1;
CREATE SEQUENCE mx_points_s START WITH 1;
CREATE SEQUENCE mx_result_definitions_s START WITH 1;
CREATE SEQUENCE tsum_result_definitions_s START WITH 1;

CREATE TABLE events (
  event_id INT PRIMARY KEY,
  title VARCHAR(200),
  location VARCHAR(200),
  address VARCHAR(200),
  export_path VARCHAR(500),
  event_code VARCHAR(30),
  logo VARCHAR(500)
);

CREATE TABLE races (
  race_id INT PRIMARY KEY,
  event_id INT NOT NULL,
  race_number INT NOT NULL,
  start_date TIMESTAMP,
  end_date TIMESTAMP,
  duration BIGINT,
  round_minimum VARCHAR(20),
  party_pool_flag VARCHAR(1) DEFAULT 'N',
  lap_profile VARCHAR(30) DEFAULT 'LAP',
  default_result_mode VARCHAR(30) DEFAULT 'RACE',
  race_name VARCHAR(200),
  auto_finish_mode VARCHAR(30) DEFAULT 'NONE',
  auto_finish_lap_offset INT DEFAULT 0,
  disable_lap_after_minutes INT DEFAULT -1,
  FOREIGN KEY (event_id) REFERENCES events(event_id) ON DELETE CASCADE
);

CREATE TABLE teams (
  team_id INT PRIMARY KEY,
  team_number INT NOT NULL,
  race_id INT NOT NULL,
  team_class VARCHAR(30),
  box INT,
  teamname VARCHAR(200),
  sponsor VARCHAR(200),
  finished_flag VARCHAR(1) DEFAULT 'N',
  group_code VARCHAR(30),
  FOREIGN KEY (race_id) REFERENCES races(race_id) ON DELETE CASCADE
);
CREATE INDEX teams_n1 ON teams(race_id, team_number);

CREATE TABLE parties (
  party_id INT PRIMARY KEY,
  party_number INT,
  team_id INT NOT NULL,
  first_name VARCHAR(200),
  last_name VARCHAR(200),
  date_of_birth TIMESTAMP,
  street VARCHAR(200),
  postal_code VARCHAR(30),
  city VARCHAR(200),
  country_code VARCHAR(10),
  member_number VARCHAR(30),
  vehicle_brand VARCHAR(200),
  vehicle_model VARCHAR(200),
  FOREIGN KEY (team_id) REFERENCES teams(team_id) ON DELETE CASCADE
);
CREATE INDEX parties_n1 ON parties(team_id);

CREATE TABLE transponders (
  transponder_id INT PRIMARY KEY,
  transponder_number VARCHAR(30) NOT NULL,
  party_id INT NOT NULL,
  primary_flag VARCHAR(1) DEFAULT 'N',
  FOREIGN KEY (party_id) REFERENCES parties(party_id) ON DELETE CASCADE
);
CREATE INDEX transponders_n1 ON transponders(transponder_number);
CREATE INDEX transponders_n2 ON transponders(party_id);

CREATE TABLE boxes (
  box_id INT PRIMARY KEY,
  race_id INT NOT NULL,
  box_number INT NOT NULL,
  offset INT DEFAULT 0,
  FOREIGN KEY (race_id) REFERENCES races(race_id) ON DELETE CASCADE
);

CREATE TABLE bookings (
  booking_id INT PRIMARY KEY,
  booking_number INT,
  booking_type VARCHAR(10) NOT NULL,
  booking_time TIMESTAMP NOT NULL,
  status VARCHAR(1) DEFAULT 'A',
  token VARCHAR(30),
  token_full VARCHAR(30),
  address VARCHAR(30),
  start_flag VARCHAR(1) DEFAULT 'N'
);
CREATE INDEX bookings_n1 ON bookings(booking_time);

-- Lap tables: one row per booking and team (FINAL results, IM standings, PARTY_LAP single laps).
CREATE MEMORY TABLE laps (
  booking_id INT NOT NULL,
  booking_type VARCHAR(10) NOT NULL,
  team_id INT NOT NULL,
  booking_time TIMESTAMP NOT NULL,
  lap_time BIGINT,
  event_id INT NOT NULL,
  race_id INT NOT NULL,
  start_flag VARCHAR(1) NOT NULL,
  status_flag VARCHAR(1) DEFAULT 'A' NOT NULL
) NOT PERSISTENT;
CREATE INDEX laps_n1 ON laps(race_id, team_id, status_flag, booking_time);
CREATE MEMORY TABLE im_laps (
  booking_id INT NOT NULL,
  booking_type VARCHAR(10) NOT NULL,
  team_id INT NOT NULL,
  booking_time TIMESTAMP NOT NULL,
  lap_time BIGINT,
  event_id INT NOT NULL,
  race_id INT NOT NULL,
  start_flag VARCHAR(1) NOT NULL,
  status_flag VARCHAR(1) DEFAULT 'A' NOT NULL
) NOT PERSISTENT;
CREATE INDEX im_laps_n1 ON im_laps(race_id, team_id, status_flag, booking_time);
CREATE MEMORY TABLE pl_laps (
  booking_id INT NOT NULL,
  booking_type VARCHAR(10) NOT NULL,
  team_id INT NOT NULL,
  booking_time TIMESTAMP NOT NULL,
  lap_time BIGINT,
  event_id INT NOT NULL,
  race_id INT NOT NULL,
  start_flag VARCHAR(1) NOT NULL,
  status_flag VARCHAR(1) DEFAULT 'A' NOT NULL
) NOT PERSISTENT;
CREATE INDEX pl_laps_n1 ON pl_laps(race_id, team_id, status_flag, booking_time);
-- The last booking each result type has turned into laps; empty again after every start, as the laps are.
CREATE MEMORY TABLE last_bookings (
  race_id INT NOT NULL,
  result_type VARCHAR(30) NOT NULL,
  booking_id INT NOT NULL
) NOT PERSISTENT;

CREATE TABLE penalty_types (
  penalty_type_id INT PRIMARY KEY,
  description VARCHAR(200),
  laps DECIMAL(10,2) DEFAULT 0,
  seconds INT DEFAULT 0,
  out_flag VARCHAR(1) DEFAULT 'N'
);

CREATE TABLE penalties (
  penalty_id INT PRIMARY KEY,
  penalty_type_id INT NOT NULL,
  team_id INT NOT NULL,
  FOREIGN KEY (penalty_type_id) REFERENCES penalty_types(penalty_type_id) ON DELETE CASCADE,
  FOREIGN KEY (team_id) REFERENCES teams(team_id) ON DELETE CASCADE
);

CREATE TABLE team_classes (
  class_code VARCHAR(30) NOT NULL,
  event_id INT NOT NULL,
  class_name VARCHAR(200),
  description VARCHAR(500),
  capacity_enabled_flag VARCHAR(1) DEFAULT 'N',
  capacity_from INT,
  capacity_to INT,
  age_enabled_flag VARCHAR(1) DEFAULT 'N',
  age_from INT,
  age_to INT,
  laps_enabled_flag VARCHAR(1) DEFAULT 'N',
  laps_from INT,
  laps_to INT,
  PRIMARY KEY (class_code, event_id),
  FOREIGN KEY (event_id) REFERENCES events(event_id) ON DELETE CASCADE
);

CREATE TABLE mx_point_types (
  point_type_id INT PRIMARY KEY,
  title VARCHAR(200)
);

CREATE TABLE mx_points (
  point_id INT PRIMARY KEY,
  point_type_id INT NOT NULL,
  place INT NOT NULL,
  points INT,
  FOREIGN KEY (point_type_id) REFERENCES mx_point_types(point_type_id) ON DELETE CASCADE
);

CREATE TABLE mx_result_definitions (
  definition_id INT PRIMARY KEY,
  event_id INT NOT NULL,
  team_classes VARCHAR(500),
  race_id1 INT,
  race_id2 INT,
  race_id3 INT,
  factor1 DECIMAL(10,2),
  factor2 DECIMAL(10,2),
  factor3 DECIMAL(10,2),
  point_type_id INT,
  FOREIGN KEY (event_id) REFERENCES events(event_id) ON DELETE CASCADE,
  FOREIGN KEY (point_type_id) REFERENCES mx_point_types(point_type_id) ON DELETE CASCADE
);

CREATE TABLE mx_places (
  definition_id INT NOT NULL,
  race_id INT NOT NULL,
  team_number INT NOT NULL,
  place INT,
  team_class VARCHAR(30),
  laps INT,
  laps_in DECIMAL(10,2),
  racing_time BIGINT,
  points INT,
  FOREIGN KEY (definition_id) REFERENCES mx_result_definitions(definition_id) ON DELETE CASCADE
);

CREATE TABLE tsum_result_definitions (
  definition_id INT PRIMARY KEY,
  event_id INT NOT NULL,
  team_classes VARCHAR(500),
  race_id1 INT,
  race_id2 INT,
  race_id3 INT,
  FOREIGN KEY (event_id) REFERENCES events(event_id) ON DELETE CASCADE
);

CREATE TABLE tsum_places (
  definition_id INT NOT NULL,
  race_id INT NOT NULL,
  team_number INT NOT NULL,
  place INT,
  team_class VARCHAR(30),
  laps INT,
  laps_in DECIMAL(10,2),
  racing_time BIGINT,
  FOREIGN KEY (definition_id) REFERENCES tsum_result_definitions(definition_id) ON DELETE CASCADE
);
