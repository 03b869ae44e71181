-- The views of 1.16, from the schema's own views.sql
RUNSCRIPT FROM './xdb/views.sql';
