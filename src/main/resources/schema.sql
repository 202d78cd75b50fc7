-- The schema of the program (H2 in Oracle compatibility mode).

create table tsec_cmp_company (
  cmp_id int primary key,
  cmp_code varchar(64) not null unique,
  cmp_name varchar(255),
  cmp_is_vendor int default 0 not null
);

create table tsec_scu_user (
  scu_user_id int primary key,
  scu_company_id int not null,
  scu_username varchar(64) not null,
  scu_password varchar(255),
  scu_first_name varchar(255),
  scu_last_name varchar(255),
  scu_log_flag int default 0 not null,
  scu_disabled int default 0 not null,
  unique (scu_company_id, scu_username)
);
