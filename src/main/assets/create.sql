CREATE TABLE templates (id INTEGER PRIMARY KEY, template_name TEXT);
CREATE TABLE timecards (id INTEGER PRIMARY KEY, template_id INTEGER, autofill_id INTEGER, week_ending INTEGER);
CREATE TABLE timecard_fields (id INTEGER PRIMARY KEY AUTOINCREMENT, timecard_id INTEGER, timecard_field_name TEXT, timecard_field_value TEXT);
CREATE TABLE autofills (id INTEGER PRIMARY KEY, template_id INTEGER);
CREATE TABLE autofill_fields (id INTEGER PRIMARY KEY AUTOINCREMENT, autofill_id INTEGER, autofill_field_name TEXT, autofill_field_value TEXT);
CREATE VIEW timecard_info_view AS SELECT t.id AS timecard_id,
 COALESCE((SELECT timecard_field_value FROM timecard_fields WHERE timecard_id = t.id AND timecard_field_name = 'employee_name'),
  (SELECT autofill_field_value FROM autofill_fields WHERE autofill_id = t.autofill_id AND autofill_field_name = 'employee_name')) AS employee_name,
 COALESCE((SELECT timecard_field_value FROM timecard_fields WHERE timecard_id = t.id AND timecard_field_name = 'production_name'),
  (SELECT autofill_field_value FROM autofill_fields WHERE autofill_id = t.autofill_id AND autofill_field_name = 'production_name')) AS production_name,
 t.week_ending AS week_ending FROM timecards t;
