/*
 * maps a NamingException thrown while handling a request to an internal server error, first
 * writing its full stack trace to the log at info level.
 */
package edu.harvard.med.countway.dl.rest;

import javax.naming.NamingException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.apache.log4j.Logger;

// @formatter:off
/**
 * this class defines exception handling for naming exceptions
 * @see edu.harvard.med.countway.dl.rest.SQLExceptionMapper
 */
// @formatter:on
@Provider
public class NamingExceptionMapper implements ExceptionMapper<NamingException> {

  private static final Logger log = Logger.getLogger(NamingExceptionMapper.class);

  public Response toResponse(NamingException e) {
    log.info(Utils.getStackTrace(e)); 
    // the plain-text body is the exception's class name, a colon and its message.
    return Utils.getServerErrorResponse(e);      
  }

}
