-- Fills the thesaurus tables with the sample data (tab-separated: term, entry, score); merging
-- keeps it right when a second connection runs it again.
MERGE INTO WORD2CTX KEY (term, entry)
  SELECT term, entry, CAST(score AS DOUBLE PRECISION) FROM CSVREAD('classpath:/galvilix/sample/word2ctx.tsv',
    'TERM' || CHAR(9) || 'ENTRY' || CHAR(9) || 'SCORE', 'charset=UTF-8 fieldSeparator=' || CHAR(9));
MERGE INTO WORD2WORD KEY (term, entry)
  SELECT term, entry, CAST(score AS DOUBLE PRECISION) FROM CSVREAD('classpath:/galvilix/sample/word2word.tsv',
    'TERM' || CHAR(9) || 'ENTRY' || CHAR(9) || 'SCORE', 'charset=UTF-8 fieldSeparator=' || CHAR(9));
