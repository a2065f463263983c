/*
 * static helpers used by the resources and exception mappers, with no state kept between calls:
 * the response builders pair a fixed HTTP status with a plain-text or HTML body, getStackTrace
 * renders a throwable for logging, the integer helpers parse request strings, and the JAXB helpers
 * convert between objects and XML strings, turning the first collected validation event into an
 * exception.
 */
package edu.harvard.med.countway.dl.rest;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventLocator;
import javax.xml.bind.util.ValidationEventCollector;

public class Utils {
  
  public static Response getBadRequestResponse(String msg) {
    return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).entity(msg).build();
  }

  /**
   * the body joins the class name and message, e.g. java.sql.SQLException: timeout; a null message
   * shows as the text null.
   */
  public static Response getBadRequestResponse(Throwable thr) {
    return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).entity(thr.getClass().getName() + ": " + thr.getMessage()).build();
  }

  public static Response getNotFoundResponse(String msg) {
    return Response.status(Response.Status.NOT_FOUND).type(MediaType.TEXT_PLAIN).entity(msg).build();
  }
  
  public static Response getServerErrorResponse(String msg) {
    return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(MediaType.TEXT_PLAIN).entity(msg).build();
  }

  /**
   * same body format as the bad request variant, but with status 500.
   */
  public static Response getServerErrorResponse(Throwable thr) {
    return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(MediaType.TEXT_PLAIN).entity(thr.getClass().getName() + ": " + thr.getMessage()).build();
  }

  public static Response getOkResponse(String msg) {
    return Response.ok().type(MediaType.TEXT_PLAIN).entity(msg).build();
  }

  /**
   * answers 201 with the location header set to uri and an HTML body linking to it; uri must not
   * be null, since toString is called on it.
   */
  public static Response getCreatedResponse(URI uri) {
    String uristr = uri.toString();
    StringBuffer res = new StringBuffer();
    res.append("<html>");
    res.append("<body>");
    res.append("resource successfully created:<br/>");
    res.append("<a href=\"" + uristr + "\">" + uristr + "</a>");
    res.append("</body></html>");
    return Response.created(uri).type(MediaType.TEXT_HTML).entity(res.toString()).build();
  }
 
  /**
   * answers 200 rather than 201, and sets no location header.
   */
  public static Response getUpdatedResponse(URI uri) {
    String uristr = uri.toString();
    StringBuffer res = new StringBuffer();
    res.append("<html><body>");
    res.append("resource successfully updated:<br/>");
    res.append("<a href=\"" + uristr + "\">" + uristr + "</a>");
    res.append("</body></html>");
    return Response.ok().type(MediaType.TEXT_HTML).entity(res.toString()).build();
  }

  public static Response getDeletedResponse() {
    StringBuffer res = new StringBuffer();
    res.append("<html><body>");
    res.append("resource successfully deleted");
    res.append("</body></html>");
    return Response.ok().type(MediaType.TEXT_HTML).entity(res.toString()).build();
  }
  
  /**
   * prints the trace into an in-memory writer so the whole trace can go into a single log call.
   */
  public static String getStackTrace(Throwable thr) {
    Writer result = new StringWriter();
    PrintWriter printWriter = new PrintWriter(result);
    thr.printStackTrace(printWriter);
    return result.toString();
  }
  
  /**
   * returns null for null, empty or whitespace-only input; otherwise the string is parsed
   * untrimmed, so " 12 " throws NumberFormatException because only the emptiness test trims.
   */
  public static Integer stringToInteger(String string) {
    Integer integer = null;
    if (string != null && !string.trim().equals("")) {
      integer = new Integer(string);
    }
    return integer;
  }

  /**
   * the cast to T is unchecked, so a wrong T shows up as a ClassCastException at the caller.
   */
  @SuppressWarnings("unchecked")
  public static <T> T unmarshal(JAXBContext jaxbc, String xml) throws JAXBException {
    Unmarshaller um = jaxbc.createUnmarshaller();
    // the collector gathers the validation events that are read back below
    um.setEventHandler(new ValidationEventCollector());
    T obj = (T)um.unmarshal(new StringReader(xml));
    ValidationEventCollector vec = (ValidationEventCollector)um.getEventHandler();
    if ((vec != null) && vec.hasEvents()) {
      // only the first event is reported, with its locator's row and column, e.g. XML validation
      // error at row 3 column 14: message.
      ValidationEvent ve = vec.getEvents()[0];
      ValidationEventLocator vel = ve.getLocator();
      StringBuffer msg = new StringBuffer("XML validation error at");
      msg.append(" row " + vel.getLineNumber());
      msg.append(" column " + vel.getColumnNumber());
      msg.append(": " + ve.getMessage());
      throw new UnmarshalException(msg.toString());
    }
    return obj;
  }

  public static <T> String marshal(JAXBContext jaxbc, T obj) throws JAXBException {
    Marshaller m = jaxbc.createMarshaller();
    // the collector gathers the validation events that are read back below
    m.setEventHandler(new ValidationEventCollector());
    StringWriter xmlwr = new StringWriter();
    m.marshal(obj, xmlwr);
    ValidationEventCollector vec = (ValidationEventCollector)m.getEventHandler();
    if ((vec != null) && vec.hasEvents()) {
      ValidationEvent ve = vec.getEvents()[0];
      ValidationEventLocator vel = ve.getLocator();
      StringBuffer msg = new StringBuffer("XML validation error at");
      msg.append(" row " + vel.getLineNumber());
      msg.append(" column " + vel.getColumnNumber());
      msg.append(": " + ve.getMessage());
      // problems found while marshalling are also reported as UnmarshalException, with the same
      // message format.
      throw new UnmarshalException(msg.toString());
    }
    return xmlwr.toString();
  }

  /**
   * entries that do not parse, null ones included, are skipped, so ["1","x","3"] yields [1, 3]; a
   * null list gives null and an empty list an empty list.
   */
  public static List<Integer> getIntegerListFromStringList(List<String> list) {
    if (list == null) {
      return null;
    }
    List<Integer> newList = new ArrayList<Integer>();
    for (String str : list) {
      try {
        Integer integer = Integer.parseInt(str);
        newList.add(integer);
      } catch (NumberFormatException e) {
        continue;
      }
    }
    return newList;
  }

  /**
   * same filtering as the list version, so the array may be shorter than the input.
   */
  public static Integer[] getIntegerArrayFromStringList(List<String> list) {
    if (list == null) {
      return null;
    }
    return getIntegerListFromStringList(list).toArray(new Integer[0]);
  }

}
