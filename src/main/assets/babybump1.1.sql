ALTER TABLE journals ADD COLUMN mood TEXT;
ALTER TABLE journals ADD COLUMN energy TEXT;
ALTER TABLE journals ADD COLUMN appetite TEXT;
ALTER TABLE journals ADD COLUMN morningSickness TEXT;
ALTER TABLE journals ADD COLUMN cravings TEXT;
