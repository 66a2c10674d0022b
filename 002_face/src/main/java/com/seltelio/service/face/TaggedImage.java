package com.seltelio.service.face;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Tagged image.
 */
@XmlRootElement
public class TaggedImage {
}
