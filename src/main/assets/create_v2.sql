CREATE TABLE timecards_v2 (id INTEGER PRIMARY KEY, template_id INTEGER, employee_name TEXT, production_name TEXT, week_ending INTEGER, group_order INTEGER, json TEXT);
CREATE TABLE defaults_v2 (production_name TEXT, week_ending INTEGER, json TEXT, UNIQUE (production_name, week_ending));
CREATE TABLE signatures_v2 (timecard_id INTEGER, signature_index INTEGER, created INTEGER, signature BLOB, PRIMARY KEY (timecard_id, signature_index));
