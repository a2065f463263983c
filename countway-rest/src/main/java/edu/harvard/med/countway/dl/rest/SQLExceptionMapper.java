package edu.harvard.med.countway.dl.rest;

import java.sql.SQLException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.apache.log4j.Logger;

// @formatter:off
/**
 * this class defines exception handling for SQL exceptions; this mapper will be used for all exceptions
 * that extend SQLException; it will catch any such exceptions that are thrown during the processing of
 * a request, write the stack trace to the log and return a server error (internal server error)
 * @see edu.harvard.med.countway.dl.rest.NamingExceptionMapper
 */
// @formatter:on
@Provider
public class SQLExceptionMapper implements ExceptionMapper<SQLException> {

  private static final Logger log = Logger.getLogger(SQLExceptionMapper.class);

  public Response toResponse(SQLException e) {
    log.info(Utils.getStackTrace(e)); 
    return Utils.getServerErrorResponse(e);      
  }

}
