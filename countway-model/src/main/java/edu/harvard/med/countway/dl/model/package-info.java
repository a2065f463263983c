/**
 * Puts the root elements of every mapped class in this package into one namespace and declares cdl
 * as its prefix.
 */
@XmlSchema(namespace = "http://digital-library.example/", xmlns = @XmlNs(prefix = "cdl", namespaceURI = "http://digital-library.example/"))
package edu.harvard.med.countway.dl.model;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
