-- sample rows for runs and tests; loading them again restores the same state

delete from cdl2_resource;
delete from cdl2_resourcetype;
delete from cdl2_resource_resourcetype;
delete from cdl2_subject;
delete from cdl2_resource_subject;
delete from cdl2_user;
delete from cdl2_user_resource;
delete from ecommons_user;
delete from cdl2_course;
delete from cdl2_course_type;
delete from cdl2_course_building;
delete from cdl2_class_location;
delete from cdl2_class_instructor;
delete from cdl2_class;
delete from cdl2_class_user;
alter table cdl2_user auto_increment = 1;

insert into cdl2_resource (id, title, title_idx, aleph_num, url, toc_feed_url, description, access, is_historical, author, publisher, status) values
 (1, 'Journal of Clinical Anatomy', 'Journal of Clinical Anatomy', '000111', 'http://journals.example/jca', 'http://journals.example/jca/toc.rss', 'Peer-reviewed anatomy journal', 'hms', false, 'Smith, A.', 'Anatomy Press', 'active'),
 (2, 'Pharmacology Database', 'Pharmacology Database', '000222', 'http://db.example/pharm', null, 'Drug reference database', 'harvard', false, 'Brown, B.', 'Medical Data Inc', 'active'),
 (3, 'Historical Surgery Atlas', 'Historical Surgery Atlas', null, 'http://atlas.example/surgery', 'http://atlas.example/surgery/feed.rss', null, 'public', true, 'Clark, C.', 'Old Books', 'archived');

insert into cdl2_resourcetype (id, name) values (1, 'journal'), (2, 'database'), (3, 'book');

insert into cdl2_resource_resourcetype (resource_id, type_id) values (1, 1), (1, 2), (2, 2), (3, 3), (3, 1);

insert into cdl2_subject (id, subject) values (1, 'anatomy'), (2, 'pharmacology'), (3, 'surgery'), (4, 'history of medicine');

insert into cdl2_resource_subject (resource_id, subject_id) values (1, 1), (1, 3), (2, 2), (3, 3), (3, 4);

-- users: with a huid (12345678 is authorized in the directory, 87654321 is not) and with an ecid
insert into cdl2_user (id, huid, ecid, first_name, last_name, created) values
 (1, '12345678', null, 'John', 'Harvard', '2020-01-01 10:00:00'),
 (2, null, 'jdoe1', 'Jane', 'Doe', '2020-02-01 10:00:00'),
 (3, '87654321', null, 'Rita', 'Refused', '2020-03-01 10:00:00'),
 (4, null, 'asmith2', 'Alex', 'Smith', '2020-04-01 10:00:00');

-- eCommons users: jdoe1 is linked to a huid, asmith2 is not
insert into ecommons_user (uid, ecid, huid, first_name, last_name, email) values
 (1001, 'jdoe1', '12345678', 'Jane', 'Doe', 'jdoe1@mail.example'),
 (1002, 'asmith2', null, 'Alex', 'Smith', 'asmith2@mail.example');

-- saved resources: user 1 has all three (two with a toc_feed_url), user 2 one without a feed
insert into cdl2_user_resource (user_id, resource_id) values (1, 1), (1, 2), (1, 3), (2, 2);

insert into cdl2_course (id, number, name) values
 (1, 'MED101', 'Searching PubMed'), (2, 'MED201', 'EndNote Basics'), (3, 'MED301', 'Systematic Reviews');
insert into cdl2_course_type (id, name) values (1, 'workshop'), (2, 'lecture');
insert into cdl2_course_building (id, name) values (1, 'Library'), (2, 'Medical Education Center');
insert into cdl2_class_location (id, name) values (1, 'Training Room');
insert into cdl2_class_instructor (id, name) values (1, 'Pat Lee');

-- class 1 is open, 2 waitlisted, 3 closed (and past), 4 open
insert into cdl2_class (id, course_id, online_reg, location_id, instructor_id, time, duration, max_spaces, max_waitlist) values
 (1, 1, true, 1, 1, '2030-01-15 10:00:00', 60, 2, 2),
 (2, 2, true, 1, null, '2030-02-15 10:00:00', 90, 1, 3),
 (3, 3, false, null, 1, '2020-03-15 10:00:00', 120, 1, 0),
 (4, 1, true, 1, 1, '2030-06-01 10:00:00', 60, 5, 0);

insert into cdl2_class_user (class_id, user_id, status, created) values
 (1, 1, 'enrolled', '2020-05-01 09:00:00'),
 (1, 4, 'cancelled', '2020-05-06 09:00:00'),
 (2, 2, 'enrolled', '2020-05-02 09:00:00'),
 (2, 1, 'waitlisted', '2020-05-03 09:00:00'),
 (2, 3, 'waitlisted', '2020-05-04 09:00:00'),
 (3, 1, 'enrolled', '2020-05-05 09:00:00'),
 (4, 1, 'cancelled', '2020-05-07 09:00:00');
