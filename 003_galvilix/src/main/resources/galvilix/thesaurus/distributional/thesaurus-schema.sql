-- Schema of the thesaurus that DatabaseThesaurusDatastructure reads. Each table holds, for a term,
-- its entries with scores: WORD2CTX a word's context features (its keyValuesTable), WORD2WORD a
-- word's similar words (its expansionsTable). The configuration file names the tables to use.
CREATE TABLE IF NOT EXISTS WORD2CTX (
  term  VARCHAR(255) NOT NULL,
  entry VARCHAR(255) NOT NULL,
  score DOUBLE PRECISION NOT NULL,
  PRIMARY KEY (term, entry)
);
CREATE TABLE IF NOT EXISTS WORD2WORD (
  term  VARCHAR(255) NOT NULL,
  entry VARCHAR(255) NOT NULL,
  score DOUBLE PRECISION NOT NULL,
  PRIMARY KEY (term, entry)
);
