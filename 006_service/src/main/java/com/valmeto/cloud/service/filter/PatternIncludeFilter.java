/*
 * The wrapped filter runs only when the context-relative path fully matches at least one
 * configured pattern; patterns are tried in order and the first match decides.
 */
package com.valmeto.cloud.service.filter;

import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PatternIncludeFilter extends PatternFilter {

    private static final Logger logger = LoggerFactory.getLogger(PatternIncludeFilter.class);

    @Override
    public boolean isApplicable(String servletPath, List<Pattern> patterns) {
        for (Pattern p : patterns) {
            if (p.matcher(servletPath).matches()) {
                logger.trace("Included because of Pattern - {}", p.pattern());
                return true;
            }
        }
        return false;
    }
}
