ALTER TABLE autofills ADD COLUMN last_used INTEGER;
