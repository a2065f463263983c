/*
 * A single end-to-end test that needs a reachable Solr at Constants.SOLR_URL and the sample data
 * behind the indexer. It first fills the index, then reads it back by query. Its exact count check
 * only passes when the index holds the sample rows and nothing else.
 */
package edu.harvard.med.countway.dl;

import java.util.Arrays;
import java.util.HashSet;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.impl.CommonsHttpSolrServer;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.junit.Assert;
import org.junit.Test;

/**
 * Runs the indexer against the services of stubs/services and reads the sample rows back from Solr.
 */
public class SolrIndexerTest {

	@Test
	public void testMainIndexesSampleResources() throws Exception {
		// main is called with an empty argument array. The queries below only see its documents
		// because main has returned by the time they run.
		SolrIndexer.main(new String[0]);

		CommonsHttpSolrServer server = new CommonsHttpSolrServer(Constants.SOLR_URL);
		SolrDocumentList all = server.query(new SolrQuery("*:*")).getResults();
		// The query *:* matches every document, so getNumFound is the size of the whole index; any
		// document left over from another run would make this 4 or more.
		Assert.assertEquals(3, all.getNumFound());

		SolrDocument first = server.query(new SolrQuery("id:1")).getResults().get(0);
		// The multi-valued fields are compared as sets, so the order in which Solr returns the
		// values does not matter.
		Assert.assertEquals(new HashSet<Object>(Arrays.asList("1", "2")), new HashSet<Object>(first.getFieldValues("type_id")));
		Assert.assertEquals(new HashSet<Object>(Arrays.asList("anatomy", "surgery")), new HashSet<Object>(first.getFieldValues("subject")));
		Assert.assertEquals("journal of clinical anatomy", first.getFieldValue("title_idx"));

		// the row with a null aleph_num and description is indexed without them
		SolrDocument third = server.query(new SolrQuery("subject:history")).getResults().get(0);
		// The history subject is expected to match only this row; get(0) takes the first hit.
		Assert.assertEquals("3", third.getFieldValue("id"));
		Assert.assertNull(third.getFieldValue("aleph_num"));
		Assert.assertNull(third.getFieldValue("description"));
		// The value is compared with the string "true", so a Boolean stored in the field would not
		// match.
		Assert.assertEquals("true", third.getFieldValue("historical"));
	}
}
