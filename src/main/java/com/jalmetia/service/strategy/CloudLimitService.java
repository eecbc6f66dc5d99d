package com.jalmetia.service.strategy;

import com.jalmetia.annotation.CloudLimitAnnottion;
import com.jalmetia.dto.RequestLimitDTO;
import com.jalmetia.enums.CloudLimitTypeEnum;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.util.ClassUtils;

/**
 * 限流策略
 *
 */
public interface CloudLimitService {
    /**
     * 校验请求是否被限流
     *
     * @return true 被限流
     **/
    boolean checkRequestLimit(RequestLimitDTO requestLimitDTO);

    /**
     * The aspect compares this with the annotation's type to choose which service checks a call.
     */
    CloudLimitTypeEnum getLimitType();

    /**
     * 扫描包下使用该限流类型的方法,scanPackage为空时扫描整个类路径
     **/
    default List<RequestLimitDTO> getLimitList(ResourcePatternResolver resolver, CloudLimitTypeEnum type, String scanPackage) {
        List<RequestLimitDTO> list = new ArrayList<>();
        String pattern = ResourcePatternResolver.CLASSPATH_ALL_URL_PREFIX
                + ClassUtils.convertClassNameToResourcePath(scanPackage) + "/**/*.class";
        MetadataReaderFactory readerFactory = new CachingMetadataReaderFactory(resolver);
        try {
            for (Resource resource : resolver.getResources(pattern)) {
                try {
                    MetadataReader reader = readerFactory.getMetadataReader(resource);
                    // Annotations are read from bytecode first, so classes without annotated
                    // methods are never loaded.
                    if (!reader.getAnnotationMetadata().hasAnnotatedMethods(CloudLimitAnnottion.class.getName())) {
                        continue;
                    }
                    Class<?> clazz = ClassUtils.forName(reader.getClassMetadata().getClassName(), resolver.getClassLoader());
                    // Only methods declared on this class are checked. Inherited methods are found
                    // only when their own class file is scanned.
                    for (Method method : clazz.getDeclaredMethods()) {
                        CloudLimitAnnottion limiter = method.getAnnotation(CloudLimitAnnottion.class);
                        if (limiter != null && limiter.type() == type) {
                            list.add(RequestLimitDTO.of(method));
                        }
                    }
                } catch (LinkageError e) {
                    // 依赖缺失、无法加载的类跳过
                }
            }
        } catch (Exception e) {
            // Any failure other than a linkage error aborts the whole scan, with the pattern in
            // the message.
            throw new IllegalStateException("扫描限流方法失败: " + pattern, e);
        }
        return list;
    }
}
