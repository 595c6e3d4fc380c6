CREATE TABLE signatures (id INTEGER PRIMARY KEY AUTOINCREMENT, timecard_id INTEGER, employee_name TEXT, created INTEGER, signature1 BLOB, signature2 BLOB);
