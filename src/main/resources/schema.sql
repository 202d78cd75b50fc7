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

-- The files of the document store, by company and path; scripts are its files in the folder of
-- their type (e.g. /scripts/trigo_app/).
create table tdoc_dfl_docstore_file (
  dfl_company_id int not null,
  dfl_path varchar(1000) not null,
  dfl_obg_id int,
  dfl_last_modified timestamp,
  dfl_content blob,
  primary key (dfl_company_id, dfl_path)
);

-- Queries, activity log and usage.

-- Usage events of the companies: what a user did (e.g. ran a database query by hand), when.
create table tusg_evt_event (
  evt_company_id int not null,
  evt_user_id int not null,
  evt_name varchar(255) not null,
  evt_date timestamp not null,
  evt_desc varchar(100000)
);

-- The dictionary views the database pages read: the program's tables and indexes.
create view user_tables as
  select table_name from information_schema.tables where table_schema = 'PUBLIC' and table_type = 'BASE TABLE';

create view user_indexes as
  select index_name, table_name from information_schema.indexes where table_schema = 'PUBLIC';

-- Explained statements: the plan of a statement under its id; EXPLAIN_PLAN works a plan out.
create table plan_table (
  statement_id varchar(255) not null,
  plan varchar(100000)
);

create alias explain_plan for 'common.util.SQLConstJSP.explainPlan';

-- Data entry views (searched by the view search pages): a view's tabs, the attribute groups on a
-- tab, and the attributes (spec nodes) of a group. The parts of catalogs and views add the columns
-- they use; agd is the short name the given SQL reads.
create table tctg_etp_entry_tabbed_pane (
  etp_company_id int not null,
  etp_tab_id int primary key,
  etp_tab_name varchar(255) not null,
  etp_view_id int not null,
  etp_sub_view_id int default 0 not null
);

create table tctg_tpa_tabbed_pane_attr (
  tpa_company_id int not null,
  tpa_tab_id int not null,
  tpa_attr_group_id int not null
);

create table tctg_agd_attr_group_detail (
  agd_attr_group_id int not null,
  agd_spec_id int not null,
  agd_node_id int not null
);

create view agd as select * from tctg_agd_attr_group_detail;

-- Forms, controls and company attributes.
create table tsec_ccy_currency (
  ccy_company_id int not null,
  ccy_code varchar(3) not null,
  ccy_symbol varchar(16),
  primary key (ccy_company_id, ccy_code)
);

create table tsec_lcl_localization (
  lcl_company_id int not null,
  lcl_locale varchar(32) not null,
  lcl_item int default 0 not null,
  lcl_ui int default 0 not null,
  lcl_restrict int default 0 not null,
  primary key (lcl_company_id, lcl_locale)
);

-- The events of the companies (the calendar shows them).
create table taud_alo_audit_log (
  alo_id int primary key,
  alo_company_id int not null,
  alo_event_name varchar(64) not null,
  alo_user_id int,
  alo_timestamp timestamp not null,
  alo_description varchar(4000)
);

create table tevt_cep_company_event_pref (
  cep_company_id int not null,
  cep_event_name varchar(64) not null,
  primary key (cep_company_id, cep_event_name)
);

-- Select beans and utilities.

-- Document store and scripts.
-- The attributes of the documents (DocAttrsEnum names) and who created, read, wrote or deleted them.
create table tdoc_dat_doc_attribute (
  dat_company_id int not null,
  dat_path varchar(1000) not null,
  dat_name varchar(255) not null,
  dat_value varchar(4000),
  primary key (dat_company_id, dat_path, dat_name)
);

create table tdoc_dad_docstore_audit (
  dad_company_id int not null,
  dad_doc_path varchar(1000) not null,
  dad_type varchar(20) not null,
  dad_date timestamp not null,
  dad_user_id int not null
);

-- The feeds, as far as the document store reads them: the type of the feed that made a document.
create table tctg_fee_feed (
  fee_id int primary key,
  fee_company_id int not null,
  fee_type varchar(64),
  fee_name varchar(255),
  fee_semantics varchar(64),
  fee_data_source_id int,
  fee_file_spec_id int,
  fee_doc_store_path varchar(1024),
  fee_catalog_id int,
  fee_spec_map_id int,
  fee_category_tree_id int,
  fee_user_id int,
  fee_script_path varchar(1024),
  fee_request_id int,
  fee_charset varchar(64),
  fee_extra_attribs varchar(4000),
  fee_object_group_id int,
  fee_job_id int
);

-- Scheduler: schedules, jobs and their runs.
-- A job is what runs (its executable and parameters); its schedules say when; each run of a
-- schedule is a row of tsch_scc_completedschedules (status RUNNING until it ends), with the run's
-- progress points and debug log.
create sequence seq_sch_scj;
create sequence seq_sch_sch;
create sequence seq_sch_scc;
create table tsch_scj_job (
  scj_job_id int primary key,
  scj_company_id int not null,
  scj_user_id int not null,
  scj_description varchar(4000),
  scj_executable varchar(100) not null,
  scj_recurring char(1) not null,
  scj_run_on_svc varchar(200)
);
create table tsch_scp_job_param (
  scp_job_id int not null,
  scp_name varchar(200) not null,
  scp_value varchar(4000),
  primary key (scp_job_id, scp_name)
);
create table tsch_sch_schedule (
  sch_schedule_id int primary key,
  sch_job_id int not null,
  sch_company_id int not null,
  sch_user_id int not null,
  sch_description varchar(4000),
  sch_type varchar(40) not null,
  sch_enabled char(1) not null,
  sch_start_time timestamp,
  sch_next_running_time timestamp
);
create index isch_sch_next on tsch_sch_schedule (sch_enabled, sch_next_running_time);
create table tsch_scc_completedschedules (
  scc_index int primary key,
  scc_schedule_id int not null,
  scc_job_id int not null,
  scc_company_id int not null,
  scc_user_id int not null,
  scc_svc_name varchar(40),
  scc_start_time timestamp,
  scc_completion_time timestamp,
  scc_status varchar(20) not null,
  scc_return_value varchar(4000),
  scc_progress clob,
  scc_debug_log clob
);

-- Administration: users. Each company has an organization hierarchy (a category tree of type
-- ORGANIZATION_TREE) with a root organization; every user belongs to one or more organizations.
create sequence seq_ctg_ctr;
create sequence seq_ctg_cat;

create table tctg_ctr_category_tree (
  ctr_id int primary key,
  ctr_company_id int not null,
  ctr_name varchar(255) not null,
  ctr_type varchar(64) not null
);

create table tctg_cat_category (
  cat_id int primary key,
  cat_company_id int not null,
  cat_ctr_id int not null,
  cat_parent_id int,
  cat_name varchar(255) not null
);

create table tsec_uom_user_organization_map (
  uom_user_id int not null,
  uom_category_id int not null,
  primary key (uom_user_id, uom_category_id)
);
-- Specs: a spec (tctg_spc_specification) is a tree of nodes (tctg_nod_node) that the rows of
-- tctg_noh_node_hierarchy join under the spec; the spec's attributes (its TYPE, ...) and each
-- node's attributes (TYPE, MAXLENGTH, enumeration values, ...) are name/value rows. Every row is
-- versioned: the current row has next_version_id 999999999, and saving a spec closes the rows it
-- replaces with the new version id. A sub-spec's nodes are shared into a spec by hierarchy rows
-- of that spec only (their nod_spec_id stays the sub-spec's).
create sequence seq_ctg_spc;
create sequence seq_ctg_nod;
create sequence seq_ctg_ver;
create table tctg_spc_specification (
  spc_id int not null,
  spc_company_id int not null,
  spc_name varchar(400) not null,
  spc_version_id int not null,
  spc_next_version_id int not null
);
create index ictg_spc_id on tctg_spc_specification (spc_id, spc_next_version_id);
create table tctg_spa_spec_attribute (
  spa_spec_id int not null,
  spa_name varchar(100) not null,
  spa_value varchar(4000),
  spa_version_id int not null,
  spa_next_version_id int not null
);
create index ictg_spa_spec on tctg_spa_spec_attribute (spa_spec_id, spa_next_version_id);
create table tctg_nod_node (
  nod_id int not null,
  nod_spec_id int not null,
  nod_company_id int not null,
  nod_name varchar(4000) not null,
  nod_type varchar(40) not null,
  nod_version_id int not null,
  nod_next_version_id int not null
);
create index ictg_nod_id on tctg_nod_node (nod_id, nod_next_version_id);
create index ictg_nod_spec on tctg_nod_node (nod_spec_id, nod_next_version_id);
create table tctg_noa_node_attribute (
  noa_node_id int not null,
  noa_name varchar(100) not null,
  noa_value varchar(4000),
  noa_version_id int not null,
  noa_next_version_id int not null
);
create index ictg_noa_node on tctg_noa_node_attribute (noa_node_id, noa_next_version_id);
create table tctg_noh_node_hierarchy (
  noh_spec_id int not null,
  noh_parent_node_id int not null,
  noh_child_node_id int not null,
  noh_order int not null,
  noh_version_id int not null,
  noh_next_version_id int not null
);
create index ictg_noh_spec on tctg_noh_node_hierarchy (noh_spec_id, noh_next_version_id);
-- spc holds each spec once, at its current version (the pages join it filtering only the other tables' versions).
create view spc as select * from tctg_spc_specification where spc_next_version_id = 999999999;
create view spa as select * from tctg_spa_spec_attribute;
create view nod as select * from tctg_nod_node;
create view noa as select * from tctg_noa_node_attribute;
create view noh as select * from tctg_noh_node_hierarchy;

-- Queues, messages and transactions: a company's message queues; the messages that arrived on
-- them (content and response are documents of the document store); the message types (by name,
-- with their named values) that a queue has on its own or through its protocol; and the HTTP
-- transactions (request and response documents) of web services and queues.
create sequence seq_que_mqu;
create sequence seq_que_msg;
create sequence seq_que_msd;
create sequence seq_wbs_wtr;
create table tque_mqu_queue (
  mqu_queue_id int primary key,
  mqu_company_id int not null,
  mqu_name varchar(255) not null,
  mqu_desc varchar(4000),
  mqu_protocol varchar(40) not null,
  mqu_sync_script_path varchar(1000)
);
create table tque_msg_message (
  msg_message_id int primary key,
  msg_company_id int not null,
  msg_queue_id int not null,
  msg_user_id int not null,
  msg_arrival_time timestamp not null,
  msg_doc_path varchar(1000),
  msg_protocol_rsp_path varchar(1000),
  msg_processable varchar(5)
);
create index ique_msg_queue on tque_msg_message (msg_company_id, msg_queue_id);
create table tque_msd_message_definition (
  msd_type_id int primary key,
  msd_company_id int not null,
  msd_message_type varchar(255) not null
);
create table tque_mtd_queue_msg_type_detail (
  mtd_type_id int not null,
  mtd_company_id int not null,
  mtd_attr_name varchar(40) not null,
  mtd_value varchar(4000)
);
create table tque_qmm_queue_message_map (
  qmm_queue_id int not null,
  qmm_msg_type_id int not null
);
create table tque_qtm_que_type_message_map (
  qtm_queue_type varchar(40) not null,
  qtm_msg_type_id int not null
);
create table twbs_wtr_transaction (
  wtr_id int primary key,
  wtr_company_id int not null,
  wtr_wbs_id int not null,
  wtr_arrival_time timestamp not null,
  wtr_incoming_path varchar(1000),
  wtr_outgoing_path varchar(1000)
);

-- Catalogs and hierarchies. A hierarchy (tctg_ctr_category_tree, above) has a spec for its
-- categories, a display and a path attribute (node ids), an access control group and its
-- attributes (tctg_cta_categ_tree_attribute, name/value rows). A catalog of items
-- (tctg_ctg_catalog) is built on a spec and a primary hierarchy; its rows, its items' and its
-- attributes' rows are versioned like the specs' (the current row has next_version_id 999999999).
-- tctg_ver_version names the versions of a catalog or hierarchy (its container type and id).
alter table tctg_ctr_category_tree add column ctr_object_group_id int;
alter table tctg_ctr_category_tree add column ctr_spec_id int;
alter table tctg_ctr_category_tree add column ctr_display_attr_id int;
alter table tctg_ctr_category_tree add column ctr_path_attr_id int;
alter table tctg_cat_category add column cat_code varchar(255);
create table tctg_cta_categ_tree_attribute (
  cta_company_id int not null,
  cta_cat_tree_id int not null,
  cta_name varchar(255) not null,
  cta_value varchar(4000),
  cta_version_id int not null,
  cta_next_version_id int not null
);
create sequence seq_ctg_ctg;
create sequence seq_ctg_itm;
create table tctg_ctg_catalog (
  ctg_id int not null,
  ctg_company_id int not null,
  ctg_name varchar(255) not null,
  ctg_type varchar(40) not null,
  ctg_spec_id int not null,
  ctg_ctr_id int not null,
  ctg_object_group_id int not null,
  ctg_display_attr_id int,
  ctg_inherit_key_node_id int,
  ctg_version_id int not null,
  ctg_next_version_id int not null
);
create index ictg_ctg_id on tctg_ctg_catalog (ctg_id, ctg_next_version_id);
create table tctg_caa_catalog_attribute (
  caa_company_id int not null,
  caa_catalog_id int not null,
  caa_name varchar(255) not null,
  caa_value varchar(4000),
  caa_version_id int not null,
  caa_next_version_id int not null
);
create table tctg_itm_item (
  itm_id int not null,
  itm_company_id int not null,
  itm_catalog_id int not null,
  itm_primary_key varchar(4000),
  itm_version_id int not null,
  itm_next_version_id int not null
);
create index ictg_itm_ctg on tctg_itm_item (itm_catalog_id, itm_next_version_id);
create table tctg_ver_version (
  ver_id int not null primary key,
  ver_company_id int not null,
  ver_container_type varchar(40) not null,
  ver_container_id int not null,
  ver_name varchar(255),
  ver_type varchar(40) not null,
  ver_date timestamp not null
);

-- The views of catalogs and hierarchies by company (tsec_cvi_ctg_view: the object's type is a
-- SessionBeanEnum's stored name) and the view each user chose as default for an object.
create table tsec_cvi_ctg_view (
  cvi_view_id int not null primary key,
  cvi_company_id int not null,
  cvi_object_id int not null,
  cvi_object_type varchar(40) not null,
  cvi_view_name varchar(255) not null
);
create table tsec_cdu_default_view_user (
  cdu_company_id int not null,
  cdu_user_id int not null,
  cdu_object_id int not null,
  cdu_object_type varchar(40) not null,
  cdu_view_id int not null
);

-- Attribute groups of a company: a catalog or hierarchy names its core attribute group in its
-- attributes; the groups are the attribute collections (tctg_agr_attr_group, below).

-- Lookup tables and spec maps. A lookup table is a named table of the company whose rows its spec
-- (of type LKP_SPEC) describes; its type says whether it is a plain table (LOOKUP_TABLE) or a range
-- table (a CatalogAttributeEnum range name). A spec map maps the attributes (nodes) of its source
-- (a spec, or a catalog by its spec) onto those of its destination; its type (SpecMapType) says
-- which of the two are specs and which catalogs. Each mapping is one row of tctg_sme_spec_map_entry,
-- with the optional script that works out the destination value.
create sequence seq_ctg_lkp;
create table tctg_lkp_lookup_table (
  lkp_id int not null primary key,
  lkp_company_id int not null,
  lkp_name varchar(400) not null,
  lkp_spec_id int not null,
  lkp_type varchar(40) not null
);
create sequence seq_ctg_smp;
create table tctg_smp_spec_map (
  smp_id int not null primary key,
  smp_company_id int not null,
  smp_name varchar(400) not null,
  smp_type varchar(40) not null,
  smp_src_object_id int not null,
  smp_dst_object_id int not null
);
create table tctg_sme_spec_map_entry (
  sme_map_id int not null,
  sme_src_object_id int not null,
  sme_src_node_id int not null,
  sme_dst_object_id int not null,
  sme_dst_node_id int not null,
  sme_script varchar(4000)
);
create index ictg_sme_map on tctg_sme_spec_map_entry (sme_map_id);

-- Administration: roles and access. A role's attributes are name/value rows; its locales are the
-- rows ROLE_LOCALES (all containers), ROLE_LOCALES_CATALOG_<id> and ROLE_LOCALES_CATEGORY_TREE_<id>,
-- each value a list of locales ("en_US,de_DE"). An access control group's object types are the
-- types of the actions given in it.
create table tsec_rat_role_attributes (
  rat_company_id int not null,
  rat_role_id int not null,
  rat_name varchar(255) not null,
  rat_attr_value varchar(4000),
  primary key (rat_role_id, rat_name)
);
create table tsec_ogt_obg_object_type (
  ogt_company_id int not null,
  ogt_obg_id int not null,
  ogt_obt_id int not null,
  primary key (ogt_obg_id, ogt_obt_id)
);
-- Performance profiles: the timed sections of one page request or one job run (its perf log),
-- written when the run ends; the top section gives the profile's name and duration, the run
-- index ties a job run's profile to its run.
create sequence seq_ppr_profile start with 1;
create table tpfm_ppr_profile (
  ppr_profile_id int primary key,
  ppr_company_id int not null,
  ppr_user_id int not null,
  ppr_name varchar(1000) not null,
  ppr_start_time timestamp not null,
  ppr_elapsed int not null,
  ppr_sch_index int,
  ppr_detail clob
);
create index ipfm_ppr_name on tpfm_ppr_profile (ppr_company_id, ppr_name);
create index ipfm_ppr_index on tpfm_ppr_profile (ppr_sch_index);

-- Attribute collections: a company's named collection (tctg_agr_attr_group) of a type holds spec
-- nodes by the rows of tctg_agn_attr_group_node: nodes listed one by one (included L), whole specs
-- taken in dynamically (R, on the spec's root node: every node of the spec) and nodes taken out of
-- such a spec (N). agd holds the nodes the collection then has. tctg_agl_attr_group_locale holds
-- the locales a collection is restricted to (none: all the company's locales).
create sequence seq_ctg_agr;
create table tctg_agr_attr_group (
  agr_attr_group_id int primary key,
  agr_company_id int not null,
  agr_attr_group_name varchar(400) not null,
  agr_attr_group_desc varchar(2000),
  agr_attr_group_type varchar(40) not null
);
create view agr as select * from tctg_agr_attr_group;
create table tctg_agn_attr_group_node (
  agn_attr_group_id int not null,
  agn_spec_id int not null,
  agn_node_id int not null,
  agn_included varchar(1) not null,
  agn_version_id int not null,
  agn_next_version_id int not null
);
create index ictg_agn_group on tctg_agn_attr_group_node (agn_attr_group_id, agn_spec_id);
create view agn as select * from tctg_agn_attr_group_node;
create table tctg_agl_attr_group_locale (
  agl_attr_group_id int not null,
  agl_locale varchar(32) not null,
  agl_version_id int not null,
  agl_next_version_id int not null
);

-- Workflow definitions. A workflow works on one type of container (a ContainerTypeEnum's stored
-- name) and keeps the html of its drawn graph. Its steps have ids unique within the workflow; a
-- step's details are its exit values (kind EXIT, one row per next step, the next step by name,
-- null when none), its performers (USER or ROLE) and its attribute collections (ATTR_GROUP).
create sequence seq_wfl_wfd;
create table twfl_wfd_workflow_def (
  wfd_id int not null primary key,
  wfd_company_id int not null,
  wfd_name varchar(255) not null,
  wfd_desc varchar(256),
  wfd_container_type varchar(40),
  wfd_object_group_id int,
  wfd_gui_available varchar(1),
  wfd_gui_html clob
);
create table twfl_wfs_workflow_step (
  wfs_wfd_id int not null,
  wfs_id int not null,
  wfs_name varchar(255) not null,
  wfs_desc varchar(1024),
  wfs_type varchar(40) not null,
  wfs_script_path varchar(1024),
  wfs_entry_notif varchar(2048),
  wfs_deadline_notif varchar(2048),
  wfs_add_entries boolean,
  wfs_recategorize boolean,
  wfs_reserve_entries boolean,
  wfs_deadline_type varchar(40),
  wfs_deadline_date timestamp,
  wfs_deadline_duration bigint,
  primary key (wfs_wfd_id, wfs_id)
);
create table twfl_wsd_step_detail (
  wsd_seq int generated by default as identity primary key,
  wsd_wfd_id int not null,
  wsd_wfs_id int not null,
  wsd_kind varchar(20) not null,
  wsd_ref_id int,
  wsd_value varchar(255),
  wsd_next_step varchar(255)
);
create table twfl_coa_collaboration_area (
  coa_id int not null primary key,
  coa_company_id int not null,
  coa_name varchar(255) not null,
  coa_wfd_id int not null,
  coa_desc varchar(4000),
  coa_container_type varchar(40),
  coa_src_container_id int,
  coa_container_id int,
  coa_object_group_id int,
  coa_del_on_exit boolean,
  coa_add_entries boolean,
  coa_deadline_type varchar(40),
  coa_deadline_date timestamp,
  coa_deadline_duration bigint
);

-- Collaboration areas. An area works on a source catalog (or hierarchy) through a workflow; its
-- own container (coa_container_id, a catalog of the area's name) holds the copies of the entries
-- checked out into it. Its administrators are users or roles (twfl_cap). Each entry in the area
-- is in one step (twfl_cae): the engine service moves it on the exit value a performer chose (or
-- that the Initial step gives it) and checks it back into the source at the Success step.
-- Every event of an entry is kept in its history (twfl_ceh), with its data as name=value lines.
create sequence seq_wfl_coa;
create sequence seq_wfl_ceh;
create table twfl_cap_col_area_admin (
  cap_coa_id int not null,
  cap_type varchar(20) not null,
  cap_ref_id int not null,
  cap_name varchar(255)
);
create table twfl_cae_col_area_entry (
  cae_coa_id int not null,
  cae_item_id int not null,
  cae_src_item_id int not null,
  cae_primary_key varchar(4000),
  cae_step_name varchar(255) not null,
  cae_entered timestamp not null,
  cae_exit_value varchar(255),
  cae_exit_user_id int,
  cae_comment varchar(4000),
  primary key (cae_coa_id, cae_item_id)
);
create table twfl_ceh_coll_entry_history (
  ceh_id int not null primary key,
  ceh_company_id int not null,
  ceh_coa_name varchar(255) not null,
  ceh_wfl_name varchar(255),
  ceh_entry_key varchar(4000),
  ceh_step_path varchar(1024),
  ceh_user_name varchar(255),
  ceh_event varchar(40) not null,
  ceh_date timestamp not null,
  ceh_data clob
);
create index iwfl_ceh_entry on twfl_ceh_coll_entry_history (ceh_company_id, ceh_coa_name, ceh_entry_key);

-- Audit and reports.
-- Audit log ids start above the ones tests and first data may write by hand.
create sequence seq_aud_alo start with 1000;
-- A report: a script (its type is the script's name) run with the input parameters document of
-- the report's name, delivered to a distribution, run as a scheduler job.
create sequence seq_rpt_rpi;
create table trpt_rpi_report_instance (
  rpi_id int primary key,
  rpi_company_id int not null,
  rpi_type varchar(255) not null,
  rpi_name varchar(255) not null,
  rpi_distribution_id int not null,
  rpi_job_id int not null
);
-- The distributions reports are delivered to (as far as the reports read them).
create table tdis_dst_distribution (
  dst_id int primary key,
  dst_company_id int not null,
  dst_name varchar(255) not null,
  dst_type varchar(40) not null,
  dst_path varchar(4000),
  dst_userid varchar(255),
  dst_password varchar(255),
  dst_hostname varchar(1000),
  dst_email varchar(1000)
);

-- Alerts and subscriptions: the alerts users define on the program's events (event name, condition,
-- description, enabled), who is subscribed to each (users, distribution groups and distributions,
-- ids joined by "|"), and the alerts the event processor delivers to each subscribed user.
create sequence seq_ald_id start with 1;
create table tevt_ald_alert_description (
  ald_id int primary key,
  ald_enabled varchar(32) not null,
  ald_user_id int not null,
  ald_company_id int not null,
  ald_event_name varchar(64) not null,
  ald_condition varchar(4000),
  ald_description varchar(4000)
);
create table tevt_ads_alert_subscription (
  ads_desc_id int not null,
  ads_company_id int not null,
  ads_user_id_list varchar(4000),
  ads_dist_grps varchar(4000),
  ads_dists varchar(4000),
  primary key (ads_desc_id, ads_company_id)
);
create sequence seq_act_id start with 1;
create table tevt_act_actionables (
  act_id int primary key,
  act_company_id int not null,
  act_type varchar(64) not null,
  act_desc_sub_id int not null,
  act_recipient_type varchar(32) not null,
  act_recipient_id int not null,
  act_event_group_name varchar(64),
  act_level varchar(32),
  act_timestamp timestamp not null,
  act_text varchar(100000),
  act_status varchar(32),
  act_event_name varchar(64)
);
create index ievt_act_recipient on tevt_act_actionables (act_company_id, act_recipient_type, act_recipient_id);
-- The messages of a company's queues that ask for an action (the alerts bar counts them by type and state).
create table tevt_acm_actionable_messages (
  acm_id int primary key,
  acm_company_id int not null,
  acm_queue_id int not null,
  acm_type varchar(64) not null,
  acm_state varchar(3) not null,
  acm_timestamp timestamp not null
);

-- Items: the values of an item's attributes (one row per spec node, the value as text) and the
-- categories an item is in (per hierarchy), both at their versions like the item rows.
create table tctg_ita_item_attributes (
  ita_company_id int not null,
  ita_catalog_id int not null,
  ita_item_id int not null,
  ita_node_id int not null,
  ita_value varchar(4000),
  ita_version_id int not null,
  ita_next_version_id int not null
);
create index ictg_ita_itm on tctg_ita_item_attributes (ita_item_id, ita_next_version_id);
create table tctg_icm_item_category_map (
  icm_company_id int not null,
  icm_catalog_id int not null,
  icm_item_id int not null,
  icm_category_tree_id int not null,
  icm_category_id int not null,
  icm_version_id int not null,
  icm_next_version_id int not null
);
create index ictg_icm_itm on tctg_icm_item_category_map (icm_item_id, icm_next_version_id);
-- Categories (entries of a hierarchy): the values of a category's attributes (the hierarchy's
-- spec, one row per node, the value as text) and the item specs a category gives the items of a
-- catalog.
create table tctg_cab_category_attributes (
  cab_company_id int not null,
  cab_ctr_id int not null,
  cab_category_id int not null,
  cab_node_id int not null,
  cab_value varchar(4000)
);
create index ictg_cab_cat on tctg_cab_category_attributes (cab_category_id);
create table tctg_cis_category_item_spec (
  cis_category_id int not null,
  cis_item_spec_id int not null,
  cis_catalog_id int not null
);

-- Selections: a named set of items of a catalog. A dynamic selection holds its rule (conditions on
-- the items' attributes), a static one the items picked (tctg_sli_selection_item); hidden ones
-- (Y) are kept out of the lists of selections.
create sequence seq_ctg_sel;
create table tctg_sel_selection (
  sel_company_id int not null,
  sel_catalog_id int not null,
  sel_version_id int not null,
  sel_name varchar(255) not null,
  sel_selection_id int not null primary key,
  sel_type varchar(40) not null,
  sel_ctr_id int,
  sel_hidden varchar(1) not null,
  sel_object_group_id int,
  sel_desc varchar(1024),
  sel_rule varchar(4000)
);
create table tctg_sli_selection_item (
  sli_selection_id int not null,
  sli_item_id int not null,
  primary key (sli_selection_id, sli_item_id)
);
-- The categories picked whole into a static selection: it holds their items too.
create table tctg_slc_selection_category (
  slc_selection_id int not null,
  slc_category_id int not null,
  primary key (slc_selection_id, slc_category_id)
);
-- Stored search parameters: a named set of conditions of the attribute search of a catalog, one
-- row per attribute (spec node): negated (Y/N), its predicate (SearchPredicateEnum) and value.
create table tctg_sep_search_parameter (
  sep_company_id int not null,
  sep_catalog_id int not null,
  sep_name varchar(255) not null,
  sep_node_id int not null,
  sep_negate varchar(1) not null,
  sep_predicate varchar(40) not null,
  sep_value varchar(4000)
);

-- Catalog and hierarchy views and access privileges: a view (tsec_cvi_ctg_view) shows in each of
-- its sub-views (a CatalogViewEnum's stored name) attribute collections, editable (E) or view only
-- (V); a sub-view's tabs are tctg_etp_entry_tabbed_pane rows (etp_sub_view_id the sub-view's
-- number) holding collections in order (tctg_tpa_tabbed_pane_attr). A role's access privileges to
-- a catalog or hierarchy are the collections of it the role may see or edit.
create sequence seq_sec_cvi;
create table tsec_cva_ctg_view_attr_group (
  cva_company_id int not null,
  cva_view_id int not null,
  cva_sub_view varchar(40) not null,
  cva_attr_group_id int not null,
  cva_permission varchar(1) not null
);
create table tsec_cap_ctg_access_prv (
  cap_company_id int not null,
  cap_container_type varchar(40) not null,
  cap_container_id int not null,
  cap_role_id int not null,
  cap_attr_group_id int not null,
  cap_permission varchar(1) not null
);

-- Versions, differences and hierarchy maps. Every change of an item is a version of its catalog
-- (tctg_ver_version, MANUAL_MODIFICATIONS): the item's rows end at it (next_version_id) and its new
-- rows begin after it, so the items at a version are the rows with version_id <= it <= next_version_id.
-- The item rollback's given SQL names an item's catalog itm_container_id (the same value as
-- itm_catalog_id) and asks whether a category is current (cat_next_version_id; categories keep one
-- version); both are invisible columns, so rows inserted without a column list keep the old
-- columns. A hierarchy map (tctg_ccm_cat_cat_map) maps categories of a source hierarchy onto
-- categories of a destination one. A categorization map (tctg_ctm_categorization_map) sorts the
-- rows of files of a file spec into a hierarchy's categories by its rules (tctg_cmd_categmap_detail:
-- file attributes, key words or a regular expression) and their categories (tctg_cmc_categmap_categories).
alter table tctg_itm_item add column itm_container_id int invisible generated always as (itm_catalog_id);
alter table tctg_cat_category add column cat_next_version_id int invisible default 999999999 not null;
create table tctg_ccm_cat_cat_map (
  ccm_company_id int not null,
  ccm_src_ctr_id int not null,
  ccm_src_cat_id int not null,
  ccm_dst_ctr_id int not null,
  ccm_dst_cat_id int not null,
  ccm_version_id int not null,
  ccm_next_version_id int not null
);
create sequence seq_ctg_ctm;
create sequence seq_ctg_cmd;
create table tctg_ctm_categorization_map (
  ctm_company_id int not null,
  ctm_categmap_id int not null primary key,
  ctm_categmap_name varchar(255) not null,
  ctm_filespec_id int not null,
  ctm_cattree_id int not null,
  ctm_deffile_attr varchar(4000),
  ctm_version_id int not null
);
create table tctg_cmd_categmap_detail (
  cmd_company_id int not null,
  cmd_categmap_id int not null,
  cmd_detail_id int not null primary key,
  cmd_file_attr varchar(4000),
  cmd_isregexp varchar(10),
  cmd_expression varchar(4000)
);
create table tctg_cmc_categmap_categories (
  cmc_company_id int not null,
  cmc_detail_id int not null,
  cmc_category_id int not null
);
-- The links of a catalog's attributes (spec nodes that may link to a catalog) to attributes of
-- other catalogs, versioned with the catalog's rows. A catalog's secondary hierarchies and its
-- ordered flag are attributes of the catalog (SECONDARY_CATEGORY_TREE_IDS, ORDERED).
create table tctg_cgm_catalog_catalog_map (
  cgm_company_id int not null,
  cgm_src_ctg_id int not null,
  cgm_src_node_id int not null,
  cgm_dst_ctg_id int not null,
  cgm_dst_node_id int not null,
  cgm_version_id int not null,
  cgm_next_version_id int not null
);

-- Inheritance rules, user-defined logs, entry processor runs, catalog to catalog exports and the
-- tabs of catalog views.
-- An inheritance rule of a source catalog (or hierarchy) names, in order, the containers its
-- entries inherit values from (targets, kind T) and the attribute collections whose attributes
-- are inherited (kind G), as rows of tctg_ihd_inheritance_detail.
create sequence seq_ctg_ihr;
create table tctg_ihr_inheritance_rule (
  ihr_id int primary key,
  ihr_company_id int not null,
  ihr_name varchar(255) not null,
  ihr_source_type varchar(40) not null,
  ihr_source_id int not null
);
create table tctg_ihd_inheritance_detail (
  ihd_rule_id int not null,
  ihd_kind varchar(1) not null,
  ihd_seq int not null,
  ihd_object_type varchar(40),
  ihd_object_id int not null
);
-- A user-defined log of a catalog or hierarchy and its entries, each about one item or category:
-- a running log keeps every entry, another only the newest entry of each item or category.
create sequence seq_ctg_udl;
create sequence seq_ctg_ule;
create table tctg_udl_user_defined_log (
  udl_id int primary key,
  udl_company_id int not null,
  udl_name varchar(255) not null,
  udl_container_id int not null,
  udl_container_type varchar(40) not null,
  udl_description varchar(4000),
  udl_running_log varchar(1) not null
);
create table tctg_ule_user_log_entry (
  ule_id int primary key,
  ule_udl_id int not null,
  ule_company_id int not null,
  ule_date timestamp not null,
  ule_container_type varchar(40) not null,
  ule_container_id int not null,
  ule_entry_type varchar(40) not null,
  ule_entry_id int not null,
  ule_log varchar(4000)
);
-- A run of an entry processor (an item save or macro over many items): status, progress digest, times.
create sequence seq_ctg_epr;
create table tctg_epr_entry_processor_run (
  epr_run_id int primary key,
  epr_company_id int not null,
  epr_user_id int not null,
  epr_type varchar(40) not null,
  epr_status varchar(40) not null,
  epr_container_type varchar(40),
  epr_container_id int,
  epr_entry_cnt int default 0 not null,
  epr_digest varchar(4000),
  epr_start_time timestamp not null,
  epr_completion_time timestamp
);
-- A catalog to catalog export: the items of a selection (or the entire catalog) of the source
-- catalog copied through a spec map into the destination catalog by a scheduler job.
create sequence seq_ctg_cce;
create table tctg_cce_ctlg_ctlg_export (
  cce_company_id int not null,
  cce_id int primary key,
  cce_name varchar(255) not null,
  cce_type varchar(40) not null,
  cce_src_catalog_id int not null,
  cce_src_selection_id int,
  cce_src_version_id int,
  cce_src_version2_id int,
  cce_dest_catalog_id int not null,
  cce_spec_map_id int,
  cce_diff_type varchar(40),
  cce_job_id int,
  cce_request_id int,
  cce_script_path varchar(1000),
  cce_params_doc_path varchar(1000)
);
-- The object maps the exports read are the spec maps.
create view tctg_obm_object_map as
  select smp_id obm_id, smp_company_id obm_company_id, smp_name obm_name, smp_type obm_type,
    smp_src_object_id obm_src_object_id, smp_dst_object_id obm_dst_object_id from tctg_smp_spec_map;
-- The tabs of a sub-view are in the order of etp_seq, the collections of a tab in that of tpa_seq.
create sequence seq_ctg_etp;
alter table tctg_etp_entry_tabbed_pane add column etp_seq int default 0 not null;
alter table tctg_tpa_tabbed_pane_attr add column tpa_seq int default 0 not null;

-- Imports and approvals: the feeds above fetch their files from data sources (name, protocol and
-- its details as name=value lines); approval requests of imports and exports (type, status, who
-- asked and who approves, when, and their texts).
create sequence seq_ctg_fee;
create sequence seq_ctg_dso;
create table tctg_dso_data_source (
  dso_id int primary key,
  dso_company_id int not null,
  dso_name varchar(255) not null,
  dso_protocol_id varchar(64) not null,
  dso_details varchar(4000)
);
create sequence seq_app_req;
create table tapp_req_request (
  req_id int primary key,
  req_company_id int not null,
  req_type varchar(64),
  req_status varchar(64),
  req_requester_id int,
  req_approver_id int,
  req_request_date timestamp,
  req_response_date timestamp,
  req_request_txt varchar(4000),
  req_response_txt varchar(4000)
);

-- Exports: the distributions' ids (seq_dis_dst), distribution groups and their distributions, the
-- exports (syndications: a catalog's items through a spec map and an export script into a file
-- handed to distributions and distribution groups, ids joined by "|"), staging areas (folders of
-- the document store that a distribution of type STAGING_AREA delivers to) and web services (an
-- implementation script answering the calls over HTTP).
create sequence seq_dis_dst start with 1000;
create sequence seq_dis_dgr;
create table tdis_dgr_distribution_group (
  dgr_id int primary key,
  dgr_company_id int not null,
  dgr_name varchar(255) not null
);
create table tdis_dgm_distribution_group_map (
  dgm_group_id int not null,
  dgm_distribution_id int not null,
  dgm_position int not null
);
create sequence seq_ctg_syn;
create table tctg_syn_syndication (
  syn_id int primary key,
  syn_company_id int not null,
  syn_name varchar(255) not null,
  syn_type varchar(40) not null,
  syn_mkt_spec_id int not null,
  syn_script_path varchar(1000),
  syn_script_name varchar(255),
  syn_catalog_id int not null,
  syn_map_id int not null,
  syn_version_id int not null,
  syn_ctr_id int not null,
  syn_dest_version_id int not null,
  syn_diff_types varchar(255),
  syn_selection_id int not null,
  syn_job_id int not null,
  syn_dists varchar(4000),
  syn_dist_grps varchar(4000),
  syn_request_id int not null,
  syn_charset varchar(40),
  syn_input_params_path varchar(1000)
);
create sequence seq_doc_sta;
create table tdoc_sta_staging_area (
  sta_id int primary key,
  sta_company_id int not null,
  sta_name varchar(255) not null,
  sta_path varchar(1000) not null
);
create sequence seq_wbs_wbs;
create table twbs_wbs_webservice (
  wbs_id int primary key,
  wbs_company_id int not null,
  wbs_name varchar(255) not null,
  wbs_desc varchar(4000),
  wbs_protocol varchar(40) not null,
  wbs_store_incoming varchar(1) not null,
  wbs_store_outgoing varchar(1) not null,
  wbs_deployed varchar(1) not null,
  wbs_impl_script_path varchar(1000),
  wbs_wsdl_doc_path varchar(1000)
);
