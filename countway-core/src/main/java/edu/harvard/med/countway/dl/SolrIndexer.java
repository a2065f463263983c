/*
 * Rebuilds the Solr index from the resource tables in the database. main first deletes every
 * document in the index, then calls indexResources, then optimizes and commits. indexResources
 * turns each cdl2_resource row into one SolrInputDocument, adds to it that resource's type ids and
 * subjects from two further queries, and sends the whole batch to Solr in one add call. All
 * documents are held in memory until every row has been read. The JDBC connection is opened and
 * closed within indexResources.
 */
package edu.harvard.med.countway.dl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.impl.CommonsHttpSolrServer;
import org.apache.solr.common.SolrInputDocument;

public class SolrIndexer {
    
    private SolrIndexer() {
        // prevent instantiation
    }

	public static void main(String[] args) throws Exception {
		SolrServer server = new CommonsHttpSolrServer(Constants.SOLR_URL);
		
		Date start = new Date();
		
		System.out.println("Indexing from " + Constants.DB_URL + " to solr instance '" +
				Constants.SOLR_URL + "'...");
		
		System.out.println("Deleting...");
		// Clears the whole index so that resources removed from the database do not remain after
		// the rebuild.
		server.deleteByQuery( "*:*" );
		
		System.out.println("Indexing...");
		int rowct = indexResources(server);
		System.out.println("Indexed " + rowct + " resources");
		
		System.out.println("Optimizing...");
		server.optimize();
		
		System.out.println("Commiting...");
		server.commit();
		
		Date end = new Date();
		
		// Elapsed time covers the delete, indexing, optimize and commit steps.
		System.out.println( (end.getTime() - start.getTime()) + " total milliseconds" );
	}
	
	private static int indexResources(SolrServer server) throws Exception {
		// Loads the JDBC driver class by name so that DriverManager can find a driver for DB_URL.
		Class.forName( Constants.DB_DRIVER ).newInstance();
		Connection conn = DriverManager.getConnection(Constants.DB_URL, Constants.DB_USER, Constants.DB_PASS);
		
		PreparedStatement stmt = conn.prepareStatement(
			"select id,title,title_idx,aleph_num,url,toc_feed_url,description,access,is_historical from cdl2_resource");
		ResultSet rs = stmt.executeQuery();
		
		Collection<SolrInputDocument> docs = new ArrayList<SolrInputDocument>();
		
		// Counts rows read, which equals the number of documents added to the batch.
		int rowct = 0;
		while ( rs.next() ) {
			rowct++;
			
			// get the data
			int id = rs.getInt(1);
			String idstr = Integer.toString(id);
			String title = rs.getString(2);
			String title_idx = rs.getString(3);
			String aleph_num = rs.getString(4);
			String url = rs.getString(5);
			String toc_feed_url = rs.getString(6);
			String description = rs.getString(7);
			String access = rs.getString(8);
			boolean historical = rs.getBoolean(9);
			
			SolrInputDocument doc = new SolrInputDocument();
			
			// fields
			doc.addField("id", idstr);
			// Boost of 2.0 makes matches in the title count twice as much as matches in an
			// unboosted field.
			doc.addField("title", title, 2.0f); // weight title matches 2x
			// Stored lowercased, so "Nature" is indexed as "nature".
			doc.addField("title_idx", title_idx.toLowerCase());
			// Only aleph_num and description are skipped when null; the other columns are added
			// whatever they hold.
			if (aleph_num != null)
				doc.addField("aleph_num", aleph_num);
			doc.addField("url", url);
			doc.addField("toc_feed_url", toc_feed_url);
			if (description != null)
				doc.addField("description", description);
			doc.addField("access", access);
			// The boolean is stored as the text "true" or "false".
			doc.addField("historical", (historical ? "true" : "false") );
			
			// type_ids
			PreparedStatement tidstmt = conn.prepareStatement("select type_id from cdl2_resource_resourcetype where resource_id = ?");
			tidstmt.setInt(1, id);
			ResultSet tidrs = tidstmt.executeQuery();
			while ( tidrs.next() ) {
				String typeidstr = Integer.toString( tidrs.getInt(1) );
				doc.addField("type_id", typeidstr);
			}
			tidrs.close();
			tidstmt.close();
			
			// subjects
			PreparedStatement subjstmt = conn.prepareStatement(
					"select distinct cdl2_subject.subject from cdl2_resource_subject\n" +
					"inner join cdl2_subject on cdl2_subject.id = cdl2_resource_subject.subject_id\n" +
					"and cdl2_resource_subject.resource_id = ?");
			subjstmt.setInt(1, id);
			ResultSet subjrs = subjstmt.executeQuery();
			while ( subjrs.next() ) {
				String subj = subjrs.getString(1);
				doc.addField("subject", subj);
			}
			subjrs.close();
			subjstmt.close();
			
			docs.add(doc);
		}
		
		rs.close();
		stmt.close();
		conn.close();
		
		// The batch is sent only after every row has been read and the connection closed.
		server.add( docs );
		
		return rowct;
	}

}
