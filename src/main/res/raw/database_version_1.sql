CREATE TABLE games (
  game_id INTEGER PRIMARY KEY,
  author TEXT,
  permalink TEXT,
  title TEXT,
  category TEXT,
  rating REAL DEFAULT 0,
  as3 INTEGER DEFAULT 0,
  bgcolor TEXT,
  description TEXT,
  instructions TEXT,
  news TEXT,
  width INTEGER DEFAULT 0,
  height INTEGER DEFAULT 0,
  icon_url TEXT,
  filename TEXT,
  latest_version INTEGER DEFAULT 0,
  base_url TEXT,
  files TEXT,
  total_size INTEGER DEFAULT 0,
  published_at INTEGER DEFAULT 0,
  position INTEGER DEFAULT 0,
  downloadable INTEGER DEFAULT 0,
  fullscreen INTEGER DEFAULT 0,
  featured INTEGER DEFAULT 0,
  has_high_scores INTEGER DEFAULT 0
);

CREATE TABLE statistics (
  statistic_id INTEGER PRIMARY KEY,
  game_id INTEGER,
  name TEXT,
  description TEXT,
  stat_type TEXT,
  display_in_table INTEGER DEFAULT 0
);

CREATE TABLE statistic_records (
  statistic_id INTEGER,
  user_id INTEGER,
  current_value INTEGER DEFAULT 0,
  last_sent_value INTEGER DEFAULT 0,
  accumulated_value INTEGER DEFAULT 0,
  UNIQUE (statistic_id, user_id)
);

CREATE TABLE user_game_data (
  user_game_data_id INTEGER PRIMARY KEY AUTOINCREMENT,
  game_id INTEGER,
  user_id INTEGER,
  last_played INTEGER DEFAULT 0,
  gameplays INTEGER DEFAULT 0,
  rating INTEGER DEFAULT 0,
  UNIQUE (game_id, user_id)
);

CREATE TABLE installation_records (
  game_id INTEGER PRIMARY KEY,
  install_location TEXT,
  version INTEGER DEFAULT 0
);

CREATE TABLE manifests (
  manifest_id INTEGER PRIMARY KEY,
  version INTEGER DEFAULT 0,
  as2_api_url TEXT,
  as3_api_url TEXT
);

INSERT INTO manifests (manifest_id, version, as2_api_url, as3_api_url) VALUES (1, 0, '', '');
