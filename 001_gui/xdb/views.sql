-- Views of the timing database (H2 1.1). Run after schema.sql when the template is built, and
-- again by the patch to 1.16 (patches/V1_16/views.sql), so it drops each view before creating it.
SET SCHEMA JEXA;
DROP VIEW IF EXISTS tsum_results;
DROP VIEW IF EXISTS mx_results;
DROP VIEW IF EXISTS plausi;
DROP VIEW IF EXISTS party_laps;
DROP VIEW IF EXISTS all_bookings;
DROP VIEW IF EXISTS teams_list;
DROP VIEW IF EXISTS teams_all;
DROP VIEW IF EXISTS penalties_lap;
DROP VIEW IF EXISTS penalties_second;
DROP VIEW IF EXISTS penalties_out;
DROP VIEW IF EXISTS term_bookings;
DROP VIEW IF EXISTS man_bookings;

CREATE VIEW man_bookings AS
SELECT * FROM JEXA.bookings WHERE booking_type = 'MAN';

CREATE VIEW term_bookings AS
SELECT * FROM JEXA.bookings WHERE booking_type = 'TERM';

-- One row per penalty of a team, by kind.
CREATE VIEW penalties_out AS
SELECT p.penalty_id, p.team_id, pt.out_flag
FROM JEXA.penalties p JOIN JEXA.penalty_types pt ON p.penalty_type_id = pt.penalty_type_id
WHERE pt.out_flag = 'Y';

CREATE VIEW penalties_second AS
SELECT p.penalty_id, p.team_id, pt.seconds
FROM JEXA.penalties p JOIN JEXA.penalty_types pt ON p.penalty_type_id = pt.penalty_type_id
WHERE pt.seconds <> 0;

CREATE VIEW penalties_lap AS
SELECT p.penalty_id, p.team_id, pt.laps
FROM JEXA.penalties p JOIN JEXA.penalty_types pt ON p.penalty_type_id = pt.penalty_type_id
WHERE pt.laps <> 0;

-- A team with its race, box offset and its parties 1 to 4 (by party_number) side by side.
CREATE VIEW teams_all AS
SELECT t.team_id, t.team_number, t.race_id, r.race_number, r.event_id, t.team_class, t.box,
       NVL(bx.offset, 0) box_offset, t.teamname, t.sponsor, t.finished_flag, t.group_code,
       p1.party_id party_id1, p1.member_number member_number1, p1.first_name first_name1, p1.last_name last_name1,
       p1.date_of_birth date_of_birth1, p1.street street1, p1.postal_code postal_code1, p1.city city1,
       NVL(p1.country_code, '') country_code1, p1.vehicle_brand vehicle_brand1, p1.vehicle_model vehicle_model1,
       p2.party_id party_id2, p2.member_number member_number2, p2.first_name first_name2, p2.last_name last_name2,
       p2.date_of_birth date_of_birth2, p2.street street2, p2.postal_code postal_code2, p2.city city2,
       p2.country_code country_code2, p2.vehicle_brand vehicle_brand2, p2.vehicle_model vehicle_model2,
       p3.party_id party_id3, p3.member_number member_number3, p3.first_name first_name3, p3.last_name last_name3,
       p3.date_of_birth date_of_birth3, p3.street street3, p3.postal_code postal_code3, p3.city city3,
       p3.country_code country_code3, p3.vehicle_brand vehicle_brand3, p3.vehicle_model vehicle_model3,
       p4.party_id party_id4, p4.member_number member_number4, p4.first_name first_name4, p4.last_name last_name4,
       p4.date_of_birth date_of_birth4, p4.street street4, p4.postal_code postal_code4, p4.city city4,
       p4.country_code country_code4, p4.vehicle_brand vehicle_brand4, p4.vehicle_model vehicle_model4
FROM JEXA.teams t
JOIN JEXA.races r ON t.race_id = r.race_id
LEFT OUTER JOIN JEXA.boxes bx ON bx.race_id = t.race_id AND bx.box_number = t.box
LEFT OUTER JOIN JEXA.parties p1 ON p1.team_id = t.team_id AND p1.party_number = 1
LEFT OUTER JOIN JEXA.parties p2 ON p2.team_id = t.team_id AND p2.party_number = 2
LEFT OUTER JOIN JEXA.parties p3 ON p3.team_id = t.team_id AND p3.party_number = 3
LEFT OUTER JOIN JEXA.parties p4 ON p4.team_id = t.team_id AND p4.party_number = 4;

-- A team for lists: all party names in one text, country ('' when unknown) and vehicle of the first party.
CREATE VIEW teams_list AS
SELECT t.team_id, t.team_number, t.race_id, t.team_class, t.box, NVL(bx.offset, 0) box_offset,
       (SELECT GROUP_CONCAT(TRIM(NVL(p.last_name, '') || ' ' || NVL(p.first_name, '')) ORDER BY p.party_number SEPARATOR ' / ')
        FROM JEXA.parties p WHERE p.team_id = t.team_id) party_name,
       NVL(p1.country_code, '') country_code, p1.vehicle_brand, p1.vehicle_model
FROM JEXA.teams t
LEFT OUTER JOIN JEXA.boxes bx ON bx.race_id = t.race_id AND bx.box_number = t.box
LEFT OUTER JOIN JEXA.parties p1 ON p1.team_id = t.team_id AND p1.party_number = 1;

-- Every booking that belongs to a team of a race, read by column position in data.Laps:
-- 1 booking_id, 2 booking_number, 3 booking_type, 4 team_id, 5 token, 6 booking_time,
-- 7 offset (minutes the stored time is moved), 8 start_flag, 9 status, 10 race_id, 11 event_id.
-- Each team also gets a start row (booking 0, type START) at the race start, moved by its box offset.
CREATE VIEW all_bookings AS
SELECT 0 booking_id, 0 booking_number, 'START' booking_type, t.team_id, 'START' token, r.start_date booking_time,
       NVL(bx.offset, 0) offset, 'Y' start_flag, 'A' status, r.race_id, r.event_id
FROM JEXA.teams t
JOIN JEXA.races r ON t.race_id = r.race_id
LEFT OUTER JOIN JEXA.boxes bx ON bx.race_id = t.race_id AND bx.box_number = t.box
UNION ALL
SELECT b.booking_id, b.booking_number, b.booking_type, t.team_id, b.token, b.booking_time,
       0 offset, b.start_flag, b.status, r.race_id, r.event_id
FROM JEXA.bookings b
JOIN JEXA.transponders tr ON b.booking_type = 'TERM' AND tr.transponder_number = b.token
JOIN JEXA.parties p ON tr.party_id = p.party_id
JOIN JEXA.teams t ON p.team_id = t.team_id
JOIN JEXA.races r ON t.race_id = r.race_id AND b.booking_time >= r.start_date AND b.booking_time <= r.end_date
UNION ALL
SELECT b.booking_id, b.booking_number, b.booking_type, t.team_id, b.token, b.booking_time,
       0 offset, b.start_flag, b.status, r.race_id, r.event_id
FROM JEXA.bookings b
JOIN JEXA.teams t ON b.booking_type = 'MAN' AND CAST(t.team_number AS VARCHAR) = TRIM(b.token)
JOIN JEXA.races r ON t.race_id = r.race_id AND b.booking_time >= r.start_date AND b.booking_time <= r.end_date;

-- Single laps of the teams (filled by data.Laps for the result type PARTY_LAP).
CREATE VIEW party_laps AS
SELECT l.booking_id, l.booking_type, l.booking_time, CASE WHEN l.booking_type = 'START' THEN 'START' ELSE b.token END token,
       l.lap_time, l.start_flag, l.status_flag, t.team_id, t.team_number, l.race_id, l.event_id
FROM JEXA.pl_laps l
JOIN JEXA.teams t ON l.team_id = t.team_id
LEFT OUTER JOIN JEXA.bookings b ON b.booking_id = l.booking_id;

-- Plausibility messages of a race.
CREATE VIEW plausi AS
SELECT 1 plausi_id, 'Startnummer ohne Teilnehmer' msg, CAST(t.team_number AS VARCHAR) val, t.race_id
FROM JEXA.teams t
WHERE NOT EXISTS (SELECT 1 FROM JEXA.parties p WHERE p.team_id = t.team_id)
UNION ALL
SELECT 2, 'Startnummer ohne Transponder', CAST(t.team_number AS VARCHAR), t.race_id
FROM JEXA.teams t
WHERE NOT EXISTS (SELECT 1 FROM JEXA.parties p JOIN JEXA.transponders tr ON tr.party_id = p.party_id WHERE p.team_id = t.team_id)
UNION ALL
SELECT 3, 'Transponder mehrfach vergeben', tr.transponder_number, t.race_id
FROM JEXA.transponders tr JOIN JEXA.parties p ON tr.party_id = p.party_id JOIN JEXA.teams t ON p.team_id = t.team_id
GROUP BY tr.transponder_number, t.race_id
HAVING COUNT(1) > 1
UNION ALL
SELECT 4, 'Buchung ohne Startnummer', b.token, r.race_id
FROM JEXA.bookings b JOIN JEXA.races r ON b.booking_time >= r.start_date AND b.booking_time <= r.end_date
WHERE b.booking_id NOT IN (SELECT a.booking_id FROM JEXA.all_bookings a WHERE a.race_id = r.race_id)
GROUP BY b.token, r.race_id;

-- MX points per team of a definition: the points of its place in each race times the race's factor.
CREATE VIEW mx_results AS
SELECT x.*, NVL(x.points1, 0) + NVL(x.points2, 0) + NVL(x.points3, 0) points_all
FROM (
  SELECT d.definition_id, tl.party_name, t.*,
         (SELECT SUM(mp.points) * d.factor1 FROM JEXA.mx_places mp WHERE mp.definition_id = d.definition_id AND mp.race_id = d.race_id1 AND mp.team_number = t.team_number) points1,
         (SELECT SUM(mp.points) * d.factor2 FROM JEXA.mx_places mp WHERE mp.definition_id = d.definition_id AND mp.race_id = d.race_id2 AND mp.team_number = t.team_number) points2,
         (SELECT SUM(mp.points) * d.factor3 FROM JEXA.mx_places mp WHERE mp.definition_id = d.definition_id AND mp.race_id = d.race_id3 AND mp.team_number = t.team_number) points3
  FROM JEXA.mx_result_definitions d
  JOIN JEXA.teams_all t ON t.race_id IN (d.race_id1, d.race_id2, d.race_id3)
  JOIN JEXA.teams_list tl ON tl.team_id = t.team_id
  WHERE NOT EXISTS (SELECT 1 FROM JEXA.teams t2 WHERE t2.team_number = t.team_number
                    AND t2.race_id IN (d.race_id1, d.race_id2, d.race_id3) AND t2.team_id < t.team_id)
) x;

-- Laps and running times per team of a definition, added up over its races.
CREATE VIEW tsum_results AS
SELECT x.*, NVL(x.laps_in1, 0) + NVL(x.laps_in2, 0) + NVL(x.laps_in3, 0) laps_all,
       NVL(x.racing_time1, 0) + NVL(x.racing_time2, 0) + NVL(x.racing_time3, 0) racing_time_all
FROM (
  SELECT d.definition_id, tl.party_name, t.*,
         (SELECT SUM(tp.laps_in) FROM JEXA.tsum_places tp WHERE tp.definition_id = d.definition_id AND tp.race_id = d.race_id1 AND tp.team_number = t.team_number) laps_in1,
         (SELECT SUM(tp.racing_time) FROM JEXA.tsum_places tp WHERE tp.definition_id = d.definition_id AND tp.race_id = d.race_id1 AND tp.team_number = t.team_number) racing_time1,
         (SELECT SUM(tp.laps_in) FROM JEXA.tsum_places tp WHERE tp.definition_id = d.definition_id AND tp.race_id = d.race_id2 AND tp.team_number = t.team_number) laps_in2,
         (SELECT SUM(tp.racing_time) FROM JEXA.tsum_places tp WHERE tp.definition_id = d.definition_id AND tp.race_id = d.race_id2 AND tp.team_number = t.team_number) racing_time2,
         (SELECT SUM(tp.laps_in) FROM JEXA.tsum_places tp WHERE tp.definition_id = d.definition_id AND tp.race_id = d.race_id3 AND tp.team_number = t.team_number) laps_in3,
         (SELECT SUM(tp.racing_time) FROM JEXA.tsum_places tp WHERE tp.definition_id = d.definition_id AND tp.race_id = d.race_id3 AND tp.team_number = t.team_number) racing_time3
  FROM JEXA.tsum_result_definitions d
  JOIN JEXA.teams_all t ON t.race_id IN (d.race_id1, d.race_id2, d.race_id3)
  JOIN JEXA.teams_list tl ON tl.team_id = t.team_id
  WHERE NOT EXISTS (SELECT 1 FROM JEXA.teams t2 WHERE t2.team_number = t.team_number
                    AND t2.race_id IN (d.race_id1, d.race_id2, d.race_id3) AND t2.team_id < t.team_id)
) x;
