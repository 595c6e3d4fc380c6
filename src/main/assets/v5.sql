ALTER TABLE timecards ADD COLUMN group_order INTEGER;
DROP VIEW IF EXISTS timecard_info_view;
CREATE VIEW timecard_info_view AS SELECT t.id AS timecard_id,
 COALESCE((SELECT timecard_field_value FROM timecard_fields WHERE timecard_id = t.id AND timecard_field_name = 'employee_name'),
  (SELECT autofill_field_value FROM autofill_fields WHERE autofill_id = t.autofill_id AND autofill_field_name = 'employee_name')) AS employee_name,
 COALESCE((SELECT timecard_field_value FROM timecard_fields WHERE timecard_id = t.id AND timecard_field_name = 'production_name'),
  (SELECT autofill_field_value FROM autofill_fields WHERE autofill_id = t.autofill_id AND autofill_field_name = 'production_name')) AS production_name,
 t.week_ending AS week_ending, t.group_order AS group_order FROM timecards t;
