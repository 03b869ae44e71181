-- Schema of the display database (HSQLDB, alias xdb, user sa): written by the program's LOCAL
-- live-results export (exporting.LocalRemoteExporter), read by this library for the web page.
CREATE TABLE headers (
  race_number INT,
  event_description VARCHAR(200),
  start_date TIMESTAMP(3),
  running_time VARCHAR(20),
  result_mode VARCHAR(30),
  fastest_lap_flag VARCHAR(1),
  last_lap_flag VARCHAR(1),
  deficit_flag VARCHAR(1),
  show_laps INT
);
CREATE TABLE results (
  place INT,
  team_number INT,
  team_class VARCHAR(30),
  teamname VARCHAR(200),
  first_name1 VARCHAR(200), last_name1 VARCHAR(500), country_code1 VARCHAR(10),
  first_name2 VARCHAR(200), last_name2 VARCHAR(200), country_code2 VARCHAR(10),
  first_name3 VARCHAR(200), last_name3 VARCHAR(200), country_code3 VARCHAR(10),
  first_name4 VARCHAR(200), last_name4 VARCHAR(200), country_code4 VARCHAR(10),
  laps INT,
  running_time VARCHAR(20),
  deficit VARCHAR(30),
  class_deficit VARCHAR(30),
  fastest_lap VARCHAR(20),
  last_lap VARCHAR(20),
  personal_best_lap_flag VARCHAR(1),
  avg_lap VARCHAR(20),
  out_flag VARCHAR(1),
  finished_flag VARCHAR(1),
  last_sync_date TIMESTAMP(3)
);
CREATE TABLE laps (
  team_number INT,
  lap_number INT,
  lap_time VARCHAR(20)
);
