-- the digital library's schema (MariaDB, database countway)

create table if not exists cdl2_resource (
  id int not null primary key,
  title varchar(255) not null,
  title_idx varchar(255) not null,
  aleph_num varchar(32) null,
  url varchar(1024) null,
  toc_feed_url varchar(1024) null,
  description text null,
  access varchar(64) null,
  is_historical boolean not null default false,
  author varchar(255) null,
  publisher varchar(255) null,
  status varchar(32) null
);

create table if not exists cdl2_resourcetype (
  id int not null primary key,
  name varchar(128) not null
);

create table if not exists cdl2_resource_resourcetype (
  resource_id int not null,
  type_id int not null,
  primary key (resource_id, type_id)
);

create table if not exists cdl2_subject (
  id int not null primary key,
  subject varchar(255) not null
);

create table if not exists cdl2_resource_subject (
  resource_id int not null,
  subject_id int not null,
  primary key (resource_id, subject_id)
);

create table if not exists cdl2_user (
  id int not null auto_increment primary key,
  huid varchar(8) null unique,
  ecid varchar(64) null unique,
  first_name varchar(128) null,
  last_name varchar(128) null,
  created timestamp not null default current_timestamp
);

create table if not exists cdl2_user_resource (
  user_id int not null,
  resource_id int not null,
  primary key (user_id, resource_id)
);

create table if not exists cdl2_course (
  id int not null primary key,
  number varchar(32) not null,
  name varchar(255) not null
);

create table if not exists cdl2_course_type (
  id int not null primary key,
  name varchar(128) not null
);

create table if not exists cdl2_course_building (
  id int not null primary key,
  name varchar(128) not null
);

create table if not exists cdl2_class_location (
  id int not null primary key,
  name varchar(128) not null
);

create table if not exists cdl2_class_instructor (
  id int not null primary key,
  name varchar(128) not null
);

create table if not exists cdl2_class (
  id int not null primary key,
  course_id int not null,
  online_reg boolean not null default false,
  location_id int null,
  instructor_id int null,
  time datetime not null,
  duration int null,
  max_spaces int not null default 0,
  max_waitlist int not null default 0
);

create table if not exists cdl2_class_user (
  class_id int not null,
  user_id int not null,
  status enum('enrolled','waitlisted','cancelled') not null,
  created timestamp not null default current_timestamp,
  primary key (class_id, user_id)
);

create table if not exists ecommons_user (
  uid int not null primary key,
  ecid varchar(64) not null unique,
  huid varchar(8) null,
  first_name varchar(128) null,
  last_name varchar(128) null,
  email varchar(255) null
);
