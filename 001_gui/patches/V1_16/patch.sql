-- Patch 1.15 -> 1.16: the version
UPDATE JEXA.db_infos SET info_value = '1.16' WHERE info_type = 'DB_VERSION';
COMMIT;
