CREATE TABLE IF NOT EXISTS badges (
  badge_id INTEGER PRIMARY KEY,
  game_id INTEGER,
  name TEXT,
  level TEXT,
  image_url TEXT,
  accomplishment_tasks TEXT
);
