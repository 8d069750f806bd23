ALTER TABLE contractions ADD COLUMN intensity TEXT;
ALTER TABLE contractions ADD COLUMN notes TEXT;
CREATE TABLE baby_name_favorites (name TEXT NOT NULL, gender INTEGER DEFAULT 0, ordering INTEGER DEFAULT 0);
