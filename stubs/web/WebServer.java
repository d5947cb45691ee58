// Stand-in for the vendor's web server (the real one can't be had): signs users in from a
// small data file and names their RDP server, in the XML the client parses.
// Run: java stubs/web/WebServer.java stubs/web/users.xml [PORT]   (JDK 11+, port 80 by default)
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WebServer {
	static Map<String, Element> users = new HashMap<>();
	static File icons;

	public static void main(String[] args) throws Exception {
		File data = new File(args[0]);
		icons = new File(data.getParentFile(), "appicon");
		NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data).getElementsByTagName("user");
		for (int i = 0; i < list.getLength(); i++) {
			Element u = (Element) list.item(i);
			users.put(u.getAttribute("id").toLowerCase(), u);
		}
		ServerSocket server = new ServerSocket(args.length > 1 ? Integer.parseInt(args[1]) : 80, 16,
				InetAddress.getByName("127.0.0.1"));
		System.out.println("web stand-in ready with " + users.size() + " users");
		while (true) {
			Socket s = server.accept();
			new Thread(() -> serve(s)).start();
		}
	}

	/**
	 * HTTP/1.1 GET requests on one connection. Written by hand because the client sends '|' in
	 * its query, which the JDK's HttpServer refuses.
	 */
	static void serve(Socket s) {
		try (Socket socket = s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			String line;
			while ((line = in.readLine()) != null) {
				String[] request = line.split(" ");
				while ((line = in.readLine()) != null && !line.isEmpty())
					;
				if (request.length < 2)
					return;
				byte[] body = handle(request[1]);
				OutputStream out = s.getOutputStream();
				out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				out.write(body);
				out.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The query's fields by name. */
	static Map<String, String> query(String target) {
		Map<String, String> q = new HashMap<>();
		int mark = target.indexOf('?');
		if (mark < 0)
			return q;
		String raw = target.substring(mark + 1);
		for (String kv : raw.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0)
				q.put(kv.substring(0, eq), decode(kv.substring(eq + 1)));
		}
		return q;
	}

	/** Form decoding ('+' is a space) that leaves a '%' without two hex digits (an IPv6 scope) as it is. */
	static String decode(String s) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else
				out.write(c == '+' ? ' ' : c);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** The user of an id, with or without the "Private_" prefix of the elcloud product. */
	static Element user(String id) {
		if (id.startsWith("Private_"))
			id = id.substring(8);
		return users.get(id.toLowerCase());
	}

	static String a(Element e, String name) {
		return e.getAttribute(name);
	}

	static byte[] handle(String target) throws Exception {
		int mark = target.indexOf('?');
		String path = (mark < 0 ? target : target.substring(0, mark)).toLowerCase();
		Map<String, String> q = query(target);
		String[] d = q.getOrDefault("Data", "").split("\\|", -1);
		Element u = user(d[0]);
		String body;
		if (path.startsWith("/down/appicon/")) {
			File f = new File(icons, new File(path.substring(14)).getName());
			return f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
		} else if (path.equals("/auth/clientauth.aspx") || path.equals("/auth/clientauth_lanky.aspx")) {
			body = signIn(u, d);
			if (body == null)
				body = "<ClientAuth><Code>R00</Code><Desc>OK</Desc><DomainName>" + a(u, "domain")
						+ "</DomainName><DNSDomainName>" + a(u, "domain") + "</DNSDomainName><InstallPath>"
						+ a(u, "installPath") + "</InstallPath><ADType>" + a(u, "adType") + "</ADType><Front>"
						+ a(u, "front") + "</Front></ClientAuth>";
		} else if (path.equals("/auth/clientinfo.aspx") || path.equals("/auth/clientinfo_lanky.aspx")) {
			body = signIn(u, d);
			if (body == null)
				body = userInfo(u);
		} else if (path.equals("/lbweb/webservice/appserverinfo.aspx")) {
			body = u == null ? "<AppServerInfo><Result>F</Result><Desc>No server for this user</Desc></AppServerInfo>"
					: "<AppServerInfo><Result>N</Result><IP>" + a(u, "rdpHost") + "</IP><Port>" + a(u, "rdpPort")
							+ "</Port><Desc>OK</Desc></AppServerInfo>";
		} else if (path.equals("/dif/vmcoordinator.aspx")) {
			Element vm = vm(q.getOrDefault("userid", ""), q.getOrDefault("VMID", ""));
			body = "<VMInfo><VMID>" + q.getOrDefault("VMID", "") + "</VMID><VMIP>" + (vm == null ? "" : a(vm, "ip"))
					+ "</VMIP><VMPORT>" + (vm == null ? "" : a(vm, "port")) + "</VMPORT></VMInfo>";
		} else {
			body = "<Error><Code>E99</Code><Desc>Unknown page</Desc></Error>";
		}
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8);
	}

	/** The user's VM of that id, if the user has it. */
	static Element vm(String id, String vmid) {
		Element u = user(id);
		NodeList vms = u == null ? null : u.getElementsByTagName("dstation");
		for (int i = 0; vms != null && i < vms.getLength(); i++)
			if (a((Element) vms.item(i), "vmid").equals(vmid))
				return (Element) vms.item(i);
		return null;
	}

	/** null when id and password match, else the error reply. */
	static String signIn(Element u, String[] d) {
		if (u == null)
			return "<ClientAuth><Code>E00</Code><Desc>Unknown user</Desc></ClientAuth>";
		if (d.length < 2 || !d[1].equals(a(u, "password")))
			return "<ClientAuth><Code>E01</Code><Desc>Wrong password</Desc></ClientAuth>";
		return null;
	}

	static String userInfo(Element u) {
		StringBuilder b = new StringBuilder("<UserInfo><Code>R00</Code><Desc>OK</Desc><User UserID=\"")
				.append(a(u, "id")).append("\" UserName=\"").append(a(u, "name")).append("\"/><Applications>");
		NodeList apps = u.getElementsByTagName("app");
		String group = null;
		for (int i = 0; i < apps.getLength(); i++) {
			Element app = (Element) apps.item(i);
			if (!a(app, "group").equals(group)) {
				if (group != null)
					b.append("</AppGroup>");
				group = a(app, "group");
				b.append("<AppGroup nSeq=\"").append(group).append("\" Name=\"").append(a(app, "groupName"))
						.append("\" Number=\"").append(group).append("\">");
			}
			b.append("<AppInfo AppGroupSeqn=\"").append(group).append("\" Code=\"").append(a(app, "code"))
					.append("\" Name=\"").append(a(app, "name")).append("\" Path=\"").append(a(app, "path"))
					.append("\" Parameter=\"").append(a(app, "parameter")).append("\" WorkDir=\"")
					.append(a(app, "workDir")).append("\" ExecuteAble=\"").append(a(app, "executeAble"))
					.append("\" IconPath=\"").append(a(app, "icon")).append("\"/>");
		}
		if (group != null)
			b.append("</AppGroup>");
		b.append("</Applications>");
		NodeList vms = u.getElementsByTagName("dstation");
		if (vms.getLength() > 0) {
			Element vm = (Element) vms.item(0);
			b.append("<dstation><vmid>").append(a(vm, "vmid")).append("</vmid><hostname>").append(a(vm, "hostname"))
					.append("</hostname><VMServiceName>").append(a(vm, "service")).append("</VMServiceName><VMgroupid>")
					.append(a(vm, "group")).append("</VMgroupid></dstation>");
		}
		return b.append("<Environment><DomainName>").append(a(u, "domain"))
				.append("</DomainName><SessionCheckTF>0</SessionCheckTF><CheckTime>0</CheckTime></Environment></UserInfo>")
				.toString();
	}
}
