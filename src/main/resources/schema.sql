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

-- Personal home pages: a user's pages, the module instances on them and the instances' parameters.
create table tper_pag_page (
  pag_id int primary key,
  pag_company_id int not null,
  pag_user_id int not null,
  pag_title varchar(255),
  pag_order int default 0 not null
);

-- Instance ids start above the module ids, so the customize lists never mix the two.
create sequence seq_pag_id start with 1;
create sequence seq_prf_instance_id start with 1000;

create table tper_prf_preferences (
  prf_instance_id int primary key,
  prf_page_id int not null,
  prf_user_id int not null,
  prf_module_id int not null,
  prf_order int default 0 not null,
  prf_minimized int default 0 not null
);

create table tper_ipa_instance_param (
  ipa_instance_id int not null,
  ipa_name varchar(255) not null,
  ipa_value varchar(4000)
);

create table tper_ucs_user_console_setting (
  ucs_company_id int not null,
  ucs_user_id int not null,
  ucs_page_id varchar(255) not null,
  ucs_page_size int default -1 not null,
  ucs_sort_data varchar(1000),
  ucs_hide_columns varchar(4000),
  primary key (ucs_company_id, ucs_user_id, ucs_page_id)
);

-- Performance figures written by a flush: one index row per flush, one row per page.
create sequence seq_pfi_index start with 1;

create table tpfm_pfi_perf_index (
  pfi_index int primary key,
  pfi_info varchar(255)
);

create table tpfm_pfm_performance (
  pfm_index int not null,
  pfm_nref int not null,
  pfm_count int not null,
  pfm_total int not null,
  pfm_min int not null,
  pfm_max int not null
);
