CREATE TABLE birth (birthDate INTEGER DEFAULT 0, babyName TEXT DEFAULT '', gender TEXT DEFAULT '', lengthUnits TEXT DEFAULT 'in', babyLength REAL DEFAULT 0, weightOz INTEGER DEFAULT 0, weightLb INTEGER DEFAULT 0, weightKg REAL DEFAULT 0, weightUnits TEXT DEFAULT 'Lb');
INSERT INTO birth (birthDate) VALUES (0);
