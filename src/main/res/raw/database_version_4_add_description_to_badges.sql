ALTER TABLE badges ADD COLUMN description TEXT;
