-- The table sql.Example writes to and reads from.
create table if not exists test (data varchar(255));
