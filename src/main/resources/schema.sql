-- The schema of the program (H2 in Oracle compatibility mode).

-- Company id 1 is the vendor's own company in the pages' checks, so the companies start at 2.
create sequence seq_sec_cmp start with 2;
create sequence seq_sec_scu;
create sequence seq_sec_rol;
create sequence seq_sec_obg;
create sequence seq_sec_lot;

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
  scu_title varchar(255),
  scu_email varchar(255),
  scu_phone varchar(64),
  scu_fax varchar(64),
  scu_address varchar(1000),
  scu_notify_email varchar(255),
  scu_log_flag int default 0 not null,
  scu_disabled int default 0 not null,
  unique (scu_company_id, scu_username)
);

create table tsec_rol_role (
  rol_role_id int primary key,
  rol_company_id int not null,
  rol_role_name varchar(255) not null,
  rol_role_desc varchar(1000),
  unique (rol_company_id, rol_role_name)
);

create table tsec_urm_user_role_map (
  urm_user_id int not null,
  urm_role_id int not null,
  primary key (urm_user_id, urm_role_id)
);

create table tsec_obg_object_group (
  obg_id int primary key,
  obg_company_id int not null,
  obg_name varchar(255) not null,
  obg_desc varchar(1000),
  unique (obg_company_id, obg_name)
);

create table tsec_rac_role_access (
  rac_company_id int not null,
  rac_role_id int not null,
  rac_obg_id int not null,
  rac_oac_name varchar(255) not null,
  primary key (rac_role_id, rac_obg_id, rac_oac_name)
);

create table tsec_ust_user_setting (
  ust_user_id int not null,
  ust_name varchar(255) not null,
  ust_instance varchar(255) not null,
  ust_value varchar(4000),
  primary key (ust_user_id, ust_name, ust_instance)
);

create table tsec_rsm_role_to_script_map (
  rsm_company_id int not null,
  rsm_role_id int not null,
  rsm_script_name varchar(1000) not null
);

create table tsec_lnk_mylinks (
  lnk_company_id int not null,
  lnk_user_id int not null,
  lnk_link varchar(4000) not null,
  lnk_date timestamp
);

create table tsec_lot_login_times (
  lot_session_id int primary key,
  lot_user_id int not null,
  lot_company_id int not null,
  lot_login_time timestamp not null,
  lot_logout_time timestamp,
  lot_logout_method varchar(1),
  lot_service_name varchar(255)
);

create table tsec_log_useractivity (
  log_user_id int not null,
  log_company_id int not null,
  log_page_id int not null,
  log_date timestamp not null
);
