CREATE TABLE daily_defaults (id INTEGER PRIMARY KEY AUTOINCREMENT, production_name TEXT, week_ending INTEGER, default_field_name TEXT, default_field_value TEXT);
