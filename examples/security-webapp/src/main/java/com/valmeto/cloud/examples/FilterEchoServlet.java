package com.valmeto.cloud.examples;

import com.valmeto.cloud.service.security.SecurityContext;
import com.valmeto.cloud.service.security.util.IPAddressUtils;
import com.valmeto.cloud.service.security.util.ServiceHeaderHelper;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers, one per line, what the security filters in front of it established for the request
 * (values that are not set are left out).
 */
public class FilterEchoServlet extends HttpServlet {

	private static final String[] ATTRIBUTES = { "userInfo", "infa.un", "infa.uid", "infa.org", "infa.sid", "agentInfo",
			"infa.aid" };

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
		res.setContentType("text/plain");
		PrintWriter out = res.getWriter();
		for (String name : ATTRIBUTES) {
			line(out, name, req.getAttribute(name));
		}
		line(out, "requestType", SecurityContext.getRequestType());
		line(out, "user", SecurityContext.getUserInfo() == null ? null : SecurityContext.getUserInfo().getName());
		line(out, "service", SecurityContext.getServiceInfo() == null ? null : SecurityContext.getServiceInfo().getName());
		line(out, "agent", SecurityContext.getAgentInfo() == null ? null : SecurityContext.getAgentInfo().getName());
		line(out, "selectedOrgId", SecurityContext.getSelectedOrgId());
		line(out, "serviceHeaders", ServiceHeaderHelper.getServiceHeaders(req));
		line(out, "clientIp", IPAddressUtils.getRemoteIP(req));
	}

	private static void line(PrintWriter out, String name, Object value) {
		if (value != null && !value.toString().equals("{}")) {
			out.println(name + "=" + value);
		}
	}
}
