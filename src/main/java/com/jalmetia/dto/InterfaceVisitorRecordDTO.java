/*
 * Serializable Lombok data holder for one interface visit: interface name and URL, visitor IP, a
 * status code and the visit time.
 */
package com.jalmetia.dto;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * <p>
 *  访问日志pojo
 * </p>
 *
 */
@Data
public class InterfaceVisitorRecordDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String interfaceName;

    private String interfaceUrl;

    private String visitorIp;

    private Integer status;

    private LocalDateTime visitorTime;
}
