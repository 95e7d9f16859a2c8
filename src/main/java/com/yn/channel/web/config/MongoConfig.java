/*
 * Registers two converters so that Spring Data MongoDB writes BigDecimal fields as doubles and
 * turns stored doubles back into BigDecimal when reading.
 */
package com.yn.channel.web.config;

import java.math.BigDecimal;
import java.util.Arrays;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.convert.converter.Converter;
import org.springframework.data.convert.ReadingConverter;
import org.springframework.data.convert.WritingConverter;
import org.springframework.data.mongodb.core.convert.CustomConversions;

/**
 * MongoDB 存储: 金额(BigDecimal)存为数字, 报表的聚合($sum)才能累加
 */
@Configuration
public class MongoConfig {

    @Bean
    public CustomConversions customConversions() {
        return new CustomConversions(Arrays.asList(BigDecimalToDouble.INSTANCE, DoubleToBigDecimal.INSTANCE));
    }

    @WritingConverter
    enum BigDecimalToDouble implements Converter<BigDecimal, Double> {
        INSTANCE;

        @Override
        public Double convert(BigDecimal source) {
            // doubleValue rounds any value that needs more digits than a double holds.
            return source.doubleValue();
        }
    }

    @ReadingConverter
    enum DoubleToBigDecimal implements Converter<Double, BigDecimal> {
        INSTANCE;

        @Override
        public BigDecimal convert(Double source) {
            // valueOf goes through Double.toString, so 0.1 reads back as 0.1 rather than its
            // binary expansion. The scale is not kept: 12.30 written reads back as 12.3.
            return BigDecimal.valueOf(source);
        }
    }
}
