CREATE TABLE categories (id INTEGER, name TEXT, image TEXT, child_count INTEGER, parent_id INTEGER);
CREATE TABLE food_categories (id INTEGER, name TEXT, image TEXT, parent_id INTEGER);
CREATE TABLE recipe_list_items (recipe_id INTEGER, cat_id INTEGER, cat_name TEXT, user_id INTEGER, like_count INTEGER, total_view INTEGER, comments INTEGER, owner_name TEXT, owner_avatar TEXT, recipe_image TEXT, recipe_thumb TEXT, recipe_name TEXT, liked INTEGER);
CREATE TABLE recipes (id INTEGER PRIMARY KEY, liked INTEGER, data TEXT);
CREATE TABLE collections (id INTEGER PRIMARY KEY AUTOINCREMENT, coll_name TEXT, coll_image TEXT, status INTEGER DEFAULT 0);
CREATE TABLE collection_recipes (coll_id INTEGER, recipe_id INTEGER);
CREATE TABLE sync_state (name TEXT PRIMARY KEY, synced INTEGER);
CREATE TABLE basket (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, amount TEXT, amount_unit TEXT, image TEXT);
