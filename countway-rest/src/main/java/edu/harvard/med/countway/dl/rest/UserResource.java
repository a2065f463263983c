package edu.harvard.med.countway.dl.rest;

import edu.harvard.med.countway.dl.dao.ClassDAO;
import edu.harvard.med.countway.dl.dao.HarvardLdapAttributeDAO;
import edu.harvard.med.countway.dl.dao.ResourceDAO;
import edu.harvard.med.countway.dl.dao.TocFeedDAO;
import edu.harvard.med.countway.dl.dao.UserDAO;
import edu.harvard.med.countway.dl.model.ClassList;
import edu.harvard.med.countway.dl.model.HarvardLdapAttribute;
import edu.harvard.med.countway.dl.model.HarvardLdapAttributeList;
import edu.harvard.med.countway.dl.model.ResourceList;
import edu.harvard.med.countway.dl.model.SelectClassListByUserIdParams;
import edu.harvard.med.countway.dl.model.SelectResourceListByUserIdParams;
import edu.harvard.med.countway.dl.model.SelectTocFeedListByUserIdParams;
import edu.harvard.med.countway.dl.model.SelectUserListParams;
import edu.harvard.med.countway.dl.model.TocFeedList;
import edu.harvard.med.countway.dl.model.User;
import edu.harvard.med.countway.dl.model.UserList;

import java.sql.SQLException;
import java.util.Date;

import javax.naming.NamingException;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.log4j.Logger;

// @formatter:off
/**
 * this class provides access to user data; the following services are supplied:
 * <br/><code>GET http://{host}:{port}/{appname}/api/user</code>
 * <br/><code>GET http://{host}:{port}/{appname}/api/user/{id}</code>
 * <br/><code>GET http://{host}:{port}/{appname}/api/user/{id}/class</code>
 * <br/><code>GET http://{host}:{port}/{appname}/api/user/{id}/resource</code>
 * <br/><code>GET http://{host}:{port}/{appname}/api/user/{id}/toc_feed</code>
 * <br/><code>GET http://{host}:{port}/{appname}/api/user/{id}/huldap</code>
 * <br/><code>GET http://{host}:{port}/{appname}/api/user/{id}/huldap/{key}</code>
 */
// @formatter:on
@Path("user")
public class UserResource {
  
  private static final Logger log = Logger.getLogger(UserResource.class);

  @Context
  UriInfo uriInfo;

  private final UserDAO userDao;
  private final ClassDAO classDao;
  private final ResourceDAO resourceDao;
  private final TocFeedDAO tocFeedDao;
  private final HarvardLdapAttributeDAO harvardLdapAttributeDao;
  
  public UserResource() throws NamingException {
    this.userDao = new UserDAO();
    this.classDao = new ClassDAO();
    this.resourceDao = new ResourceDAO();
    this.tocFeedDao = new TocFeedDAO();
    this.harvardLdapAttributeDao = new HarvardLdapAttributeDAO();
  }
  
  // @formatter:off
  /**
   * this method provides access to user list;
   * resource path: <code>http://{host}:{port}/{appname}/api/user</code><br />
   * http method: <code>GET</code><br />
   * resource representation in xml: {@link UserList}<br/>
   * <em>URI query parameters:</em><br/>
   * <table>
   *   <tr valign="top">
   *     <td style="width:40px"><strong>type</strong></td>
   *     <td style="width:100px"><strong>name</strong></td>
   *     <td><strong>definition</strong></td>
   *   </tr>
   *   <tr valign="top">
   *     <td style="width:40px">string</td>
   *     <td style="width:100px">ecid</td>
   *     <td>user ecid</td>
   *   </tr>
   *   <tr valign="top">
   *     <td style="width:40px">string</td>
   *     <td style="width:100px">huid</td>
   *     <td>user huid</td>
   *   </tr>
   *   <tr>
   *     <td style="width:40px">integer</td>
   *     <td style="width:100px">offset</td>
   *     <td>offset for selecting chunks of a long list</td>
   *   </tr>
   *   <tr>
   *     <td style="width:40px">string</td>
   *     <td style="width:100px">sort</td>
   *     <td>sort order (ecid*, name, last*, first*, created*), default is ecid; *
   *     means descending sort order</td>
   *   </tr>
   * </table>
   * or: <code>GET http://{host}:{port}/{appname}/api/user?{ecid}|{huid}&offset={number}&sort={string}</code>
   * <br/>
   * where:
   * <table>
   *   <tr>
   *     <td>ecid</td>
   *     <td>- has string value (user ecid, optional)</td>
   *   </tr>
   *   <tr>
   *     <td>huid</td>
   *     <td>- has string value (user huid, optional)</td>
   *   </tr>
   *   <tr>
   *     <td>offset</td>
   *     <td>- has integer value (offset for selecting chunks of a long list)</td>
   *   </tr>
   *    <tr>
   *     <td>sort</td>
   *     <td>- has string value (sort order: ecid, name, last, first, created, default is ecid,
   * means desc sort order)</td>
   *   </tr>
   * </table>
   * example: <code>http://{host}:{port}/{appname}/api/user?ecid=abc123456789&huid=12345678&offset=34</code><br/>
   */
  // @formatter:on
  @GET
  @Produces({ MediaType.APPLICATION_XML, MediaType.TEXT_PLAIN })
  public Response selectUserList(@DefaultValue("0") @QueryParam ("offset") Integer offset,
                                 @QueryParam("ecid") String ecid,
                                 @QueryParam("huid") String huid,
                                 @DefaultValue("ecid") @QueryParam("sort") SelectUserListParams.Sort sort) throws SQLException {
    SelectUserListParams select = new SelectUserListParams();
    select.setOffset(offset);
    select.setEcid(ecid);
    select.setHuid(huid);
    select.setSort(sort);
    UserList result = this.userDao.selectUserList(select);
    if (result == null) {
      return Utils.getNotFoundResponse("users not found");
    }
    return Response.ok(result).build();
  }

  // @formatter:off
  /**
   * this method provides access to a specific user;<br/>
   * resource path: <code>http://{host}:{port}/{appname}/api/user/{id}</code><br />
   * http method: <code>GET</code><br />
   * resource representation in xml: {@link User}<br/>
   * <em>REST parameters:</em><br/>
   * <table>
   *   <tr valign="top">
   *     <td style="width:100px"><strong>type</strong></td>
   *     <td style="width:100px"><strong>name</strong></td>
   *     <td><strong>definition</strong></td>
   *   </tr>
   *   <tr valign="top">
   *     <td style="width:100px">integer</td>
   *     <td style="width:100px">id</td>
   *     <td>user id</td>
   *   </tr>
   * </table>
   * or <code>GET http://{host}:{port}/{appname}/api/user/{id}</code>
   * <br/>
   * where:
   * <table>
   *   <tr>
   *     <td><em>id</em></td>
   *     <td>- has integer value (user id, required)</td>
   *   </tr>
   * </table>
   * example: <code>http://{host}:{port}/{appname}/api/user/123456789</code><br/>
   */
  // @formatter:on
  @GET
  @Path("{id}")
  @Produces({ MediaType.APPLICATION_XML, MediaType.TEXT_PLAIN })
  public Response selectUser(@PathParam("id") Integer id) throws SQLException {
    User user = this.userDao.selectUser(id);
    if (user == null) {
      return Utils.getNotFoundResponse("user " + id + " not found");
    }
    return Response.ok(user).build();
  }

  // @formatter:off
  /**
   * this method provides access to class list for a given user;<br/>
   * resource path: <code>http://{host}:{port}/{appname}/api/user/{id}/class</code><br />
   * http method: <code>GET</code><br />
   * resource representation in xml: {@link ClassList}<br/>
   * <em>REST parameters & URI query parameters:</em><br/>
   * <table>
   *   <tr valign="top">
   *     <td style="width:100px"><strong>type</strong></td>
   *     <td style="width:100px"><strong>name</strong></td>
   *     <td><strong>definition</strong></td>
   *   </tr>
   *   <tr>
   *     <td style="width:100px">integer</td>
   *     <td style="width:100px">id</td>
   *     <td>user id</td>
   *   </tr>
   *   <tr>
   *     <td style="width:100px">boolean</td>
   *     <td style="width:100px">active</td>
   *     <td>flag to indicate class list is only active (true/false/null)</td>
   *   </tr>
   *   <tr>
   *     <td style="width:100px">integer</td>
   *     <td style="width:100px">offset</td>
   *     <td>offset for selecting chunks of a long list</td>
   *   </tr>
   *   <tr>
   *     <td style="width:40px">string</td>
   *     <td style="width:100px">sort</td>
   *     <td>sort order (date*, id, number, name, created*), default is date; *
   *     means descending sort order</td>
   *   </tr>
   * </table>
   * or <code>GET http://{host}:{port}/{appname}/api/user/{id}/class
   * ?active={value}&offset={number}&sort={string}</code>
   * <br/>
   * where:
   * <table>
   *   <tr>
   *     <td><em>id</em></td>
   *     <td>- has integer value (user id, required)</td>
   *   </tr>
   *   <tr>
   *     <td>active</td>
   *     <td>- has boolean value (flag to indicate class list is only active, default is null)</td>
   *   </tr>
   *   <tr>
   *     <td>offset</td>
   *     <td>- has integer value (offset for selecting chunks of a long list)</td>
   *   </tr>
   *   <tr>
   *     <td>sort</td>
   *     <td>- has string value (sort order: date, id, number, name, created, default is date,
   * means desc sort order)</td>
   *   </tr>
   * </table>
   * example: <code>http://{host}:{port}/{appname}/api/user/123456789/class?active=true&offset=34</code><br/>
   */
  // @formatter:on
  @GET
  @Path("{id}/class")
  @Produces({ MediaType.APPLICATION_XML, MediaType.TEXT_PLAIN })
  public Response selectClassListByUserId(@DefaultValue("0") @QueryParam ("offset") Integer offset,
                                          @PathParam("id") Integer userId,
                                          @QueryParam("active") Boolean active,
                                          @QueryParam("future") Boolean future,
                                          @DefaultValue("date") @QueryParam("sort")
                                          SelectClassListByUserIdParams.Sort sort) throws SQLException {
    SelectClassListByUserIdParams select = new SelectClassListByUserIdParams();
    select.setOffset(offset);
    select.setUserId(userId);
    select.setActive(active);
    select.setFuture(future);
    select.setNow(new Date());
    select.setSort(sort);
    ClassList result = this.classDao.selectClassListByUserId(select);
    if (result == null) {
      return Utils.getNotFoundResponse("classes not found");
    }
    return Response.ok(result).build();
  }

  // @formatter:off
  /**
   * this method provides access to resource list for a given user;<br/>
   * resource path: <code>http://{host}:{port}/{appname}/api/user/{id}/resource</code><br />
   * http method: <code>GET</code><br />
   * resource representation in xml: {@link ResourceList}<br/>
   * <em>REST parameters:</em><br/>
   * <table>
   *   <tr valign="top">
   *     <td style="width:100px"><strong>type</strong></td>
   *     <td style="width:100px"><strong>name</strong></td>
   *     <td><strong>definition</strong></td>
   *   </tr>
   *   <tr>
   *     <td style="width:100px">integer</td>
   *     <td style="width:100px">id</td>
   *     <td>user id</td>
   *   </tr>
   *   <tr>
   *     <td style="width:100px">integer</td>
   *     <td style="width:100px">offset</td>
   *     <td>offset for selecting chunks of a long list</td>
   *   </tr>
   *   <tr>
   *     <td style="width:40px">string</td>
   *     <td style="width:100px">sort</td>
   *     <td>sort order (title, author, publisher, status), default is title</td>
   *   </tr>
   * </table>
   * or: <code>GET http://{host}:{port}/{appname}/api/user/{id}/resource?offset={number}&sort={string}</code>
   * <br/>
   * where:
   * <table>
   *   <tr>
   *     <td><em>id</em></td>
   *     <td>- has integer value (user id, required)</td>
   *   </tr>
   *   <tr>
   *     <td>offset</td>
   *     <td>- has integer value (offset for selecting chunks of a long list)</td>
   *   </tr>
   *   <tr>
   *     <td>sort</td>
   *     <td>- has string value (sort order: title, author, publisher, status, default is title)</td>
   *   </tr>
   * </table>
   * example: <code>http://{host}:{port}/{appname}/api/user/123456789/resource?offset=34</code><br/>
   */
  // @formatter:on
  @GET
  @Path("{id}/resource")
  @Produces({ MediaType.APPLICATION_XML, MediaType.TEXT_PLAIN })
  public Response selectResourceListByUserId(@DefaultValue("0") @QueryParam ("offset") Integer offset,
                                             @PathParam("id") Integer userId,
                                             @DefaultValue("title") @QueryParam("sort")
                                             SelectResourceListByUserIdParams.Sort sort) throws SQLException {
    SelectResourceListByUserIdParams select = new SelectResourceListByUserIdParams();
    select.setOffset(offset);
    select.setUserId(userId);
    select.setSort(sort);
    ResourceList result = this.resourceDao.selectResourceListByUserId(select);
    if (result == null) {
      return Utils.getNotFoundResponse("resources not found");
    }
    return Response.ok(result).build();
  }

  // @formatter:off
  /**
   * this method provides access to toc feed list for a given user;<br/>
   * resource path: <code>http://{host}:{port}/{appname}/api/user/{id}/toc_feed</code><br />
   * http method: <code>GET</code><br />
   * resource representation in xml: {@link TocFeedList}<br/>
   * <em>REST parameters:</em><br/>
   * <table>
   *   <tr valign="top">
   *     <td style="width:100px"><strong>type</strong></td>
   *     <td style="width:100px"><strong>name</strong></td>
   *     <td><strong>definition</strong></td>
   *   </tr>
   *   <tr>
   *     <td style="width:100px">integer</td>
   *     <td style="width:100px">id</td>
   *     <td>user id</td>
   *   </tr>
   *   <tr>
   *     <td style="width:100px">integer</td>
   *     <td style="width:100px">offset</td>
   *     <td>offset for selecting chunks of a long list</td>
   *   </tr>
   * </table>
   * or: <code>GET http://{host}:{port}/{appname}/api/user/{id}/toc_feed?offset={number}</code>
   * <br/>
   * where:
   * <table>
   *   <tr>
   *     <td><em>id</em></td>
   *     <td>- has integer value (user id, required)</td>
   *   </tr>
   *   <tr>
   *     <td>offset</td>
   *     <td>- has integer value (offset for selecting chunks of a long list)</td>
   *   </tr>
   * </table>
   * example: <code>http://{host}:{port}/{appname}/api/user/123456789/toc_feed?offset=42</code><br/>
   */
  // @formatter:on
  @GET
  @Path("{id}/toc_feed")
  @Produces({ MediaType.APPLICATION_XML, MediaType.TEXT_PLAIN })
  public Response selectTocFeedListByUserId(@DefaultValue("0") @QueryParam ("offset") Integer offset,
                                            @PathParam("id") Integer userId) throws SQLException {
    SelectTocFeedListByUserIdParams select = new SelectTocFeedListByUserIdParams();
    select.setOffset(offset);
    select.setLimit(20);
    select.setUserId(userId);
    TocFeedList result = this.tocFeedDao.selectTocFeedListByUserId(select);
    if (result == null) {
      return Utils.getNotFoundResponse("toc feeds not found");
    }
    return Response.ok(result).build();
  }

  // @formatter:off
  /**
   * this method provides access to the list of harvard ldap attribute data for a
   * given user;<br/> resource path:<br/>
   * <code>http://{host}:{port}/{appname}/api/user/{id}/huldap</code><br />
   * http method: <code>GET</code><br />
   * resource representation in xml: {@link HarvardLdapAttributeList}<br /><br />
   * example: <code>http://{host}:{port}/{appname}/api/user/123456789/huldap</code><br/>
   */
  // @formatter:on
  @GET
  @Path("{id}/huldap")
  @Produces({
      MediaType.APPLICATION_XML,
      MediaType.TEXT_PLAIN })
  public Response selectHarvardLdapAttributeList(@PathParam("id") Integer userId) throws SQLException,
                                                                                         NamingException {
    User user = this.userDao.selectUser(userId);
    if (user == null) {
      return Utils.getNotFoundResponse("user " + userId + " not found");
    }
    if (user.getHuid() == null) {
      return Utils.getNotFoundResponse("huid for user " + userId + " not found");
    }
    HarvardLdapAttributeList result = this.harvardLdapAttributeDao.selectAttributeList(user.getHuid());
    if (result == null) {
      return Utils.getNotFoundResponse("harvard ldap attributes not found");
    }
    return Response.ok(result).build();
  }

  // @formatter:off
  /**
   * this method provides access to a given harvard ldap attribute for a given user;<br/>
   * resource path:<br/>
   * <code>http://{host}:{port}/{appname}/api/user/{id}/huldap/{key}</code><br />
   * http method: <code>GET</code><br />
   * resource representation in xml: {@link HarvardLdapAttribute}<br/>
   * <em>REST parameters:</em><br/>
   * <table>
   *   <tr valign="top">
   *     <td style="width:100px"><strong>type</strong></td>
   *     <td style="width:100px"><strong>name</strong></td>
   *     <td><strong>definition</strong></td>
   *   </tr>
   *   <tr>
   *     <td style="width:100px">integer</td>
   *     <td style="width:100px">id</td>
   *     <td>user id</td>
   *   </tr>
   *   <tr>
   *     <td style="width:100px">string</td>
   *     <td style="width:100px">key</td>
   *     <td>harvard ldap name</td>
   *   </tr>
   * </table>
   * or: <code>GET http://{host}:{port}/{appname}/api/user/{id}/huldap/{key}</code>
   * <br/>
   * where:
   * <table>
   *   <tr>
   *     <td><em>id</em></td>
   *     <td>- has integer value (user id, required)</td>
   *   </tr>
   *   <tr>
   *     <td><em>key</em></td>
   *     <td>- has string value (harvard ldap name, required)</td>
   *   </tr>
   * </table>
   * example: <code>http://{host}:{port}/{appname}/api/user/123456789/huldap/harvardeduuid</code><br/>
   */
  // @formatter:on
  @GET
  @Path("{id}/huldap/{key}")
  @Produces({
      MediaType.APPLICATION_XML,
      MediaType.TEXT_PLAIN })
  public Response selectHarvardLdapAttribute(@PathParam("id") Integer userId,
                                             @PathParam("key") String key) throws SQLException,
                                                                                  NamingException {
    User user = this.userDao.selectUser(userId);
    if (user == null) {
      return Utils.getNotFoundResponse("user " + userId + " not found");
    }
    if (user.getHuid() == null) {
      return Utils.getNotFoundResponse("huid for user " + userId + " not found");
    }
    HarvardLdapAttribute attr = this.harvardLdapAttributeDao.selectAttribute(user.getHuid(), key);
    if (attr == null) {
      return Utils.getNotFoundResponse("attribute not found");
    }
    return Response.ok(attr).build();
  }

}
