-- sample rows for runs and tests; loading them again restores the same state

delete from cdl2_resource;
delete from cdl2_resourcetype;
delete from cdl2_resource_resourcetype;
delete from cdl2_subject;
delete from cdl2_resource_subject;

insert into cdl2_resource (id, title, title_idx, aleph_num, url, toc_feed_url, description, access, is_historical, author, publisher, status) values
 (1, 'Journal of Clinical Anatomy', 'Journal of Clinical Anatomy', '000111', 'http://journals.example/jca', 'http://journals.example/jca/toc.rss', 'Peer-reviewed anatomy journal', 'hms', false, 'Smith, A.', 'Anatomy Press', 'active'),
 (2, 'Pharmacology Database', 'Pharmacology Database', '000222', 'http://db.example/pharm', null, 'Drug reference database', 'harvard', false, 'Brown, B.', 'Medical Data Inc', 'active'),
 (3, 'Historical Surgery Atlas', 'Historical Surgery Atlas', null, 'http://atlas.example/surgery', 'http://atlas.example/surgery/feed.rss', null, 'public', true, 'Clark, C.', 'Old Books', 'archived');

insert into cdl2_resourcetype (id, name) values (1, 'journal'), (2, 'database'), (3, 'book');

insert into cdl2_resource_resourcetype (resource_id, type_id) values (1, 1), (1, 2), (2, 2), (3, 3), (3, 1);

insert into cdl2_subject (id, subject) values (1, 'anatomy'), (2, 'pharmacology'), (3, 'surgery'), (4, 'history of medicine');

insert into cdl2_resource_subject (resource_id, subject_id) values (1, 1), (1, 3), (2, 2), (3, 3), (3, 4);
