/*
 * Pattern filter that runs the wrapped filter only for paths matching none of the configured
 * patterns; the first full match makes isApplicable return false, so the wrapped filter is
 * skipped.
 */
package com.valmeto.cloud.service.filter;

import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PatternExcludeFilter extends PatternFilter {

    private static final Logger logger = LoggerFactory.getLogger(PatternExcludeFilter.class);

    @Override
    public boolean isApplicable(String servletPath, List<Pattern> patterns) {
        for (Pattern p : patterns) {
            if (p.matcher(servletPath).matches()) {
                logger.trace("Exluded because of Pattern - {}", p.pattern());
                return false;
            }
        }
        return true;
    }

}
