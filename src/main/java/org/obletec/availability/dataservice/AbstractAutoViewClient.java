package org.obletec.availability.dataservice;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.obletec.autoview.session.Session;
import org.obletec.core.ApplicationInfo;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * An AbstractAutoViewClient. This class stores the sessionId of the current Session.
 * Clients should send to the AutoServer the sessinId in the request header. In that way
 * the autoserver knows the company, branch, and workshop that the client is working on,
 * so that data are returned correctly.
 *
 */
public abstract class AbstractAutoViewClient {

    /**
     * String tag of AUTOVIEW
     */
    public final static String AUTOVIEW_TAG = "autoview";
    /**
     * String tag of REQUESTHEADER
     */
    public final static String REQUESTHEADER_TAG = "request_header";
    /**
     * String tag of TO
     */
    public final static String TO_TAG = "to";
    /**
     * String tag of FROM
     */
    public final static String FROM_TAG = "from";
    /**
     * String tag of DATE
     */
    public final static String DATE_TAG = "date";
    /**
     * String tag of TIME
     */
    public final static String TIME_TAG = "time";
    /**
     * String tag of IP_ADDRESS_FROM
     */
    public final static String IP_ADDRESS_FROM_TAG = "ip_address_from";
    /**
     * String tag of IP_ADDRESS_TO
     */
    public final static String IP_ADDRESS_TO_TAG = "ip_address_to";
    /**
     * String tag of USER_NAME
     */
    public final static String USER_NAME_TAG = "user_name";
    /**
     * String tag of COMPANY_NUMBER
     */
    public final static String COMPANY_NUMBER_TAG = "company_number";
    /**
     * String tag of BRANCH_NUMBER
     */
    public final static String BRANCH_NUMBER_TAG = "branch_number";
    /**
     * String tag of WORKSHOP_NUMBER
     */
    public final static String WORKSHOP_NUMBER_TAG = "workshop_number";
    /**
     * String tag of PARSER
     */
    public final static String PARSER_TAG = "parser";
    /**
     * String tag of TYPE
     */
    public final static String TYPE_ATTR = "type";
    /**
     * String tag of PORT
     */
    public final static String PORT = "port";
    /**
     * The request XML document
     */
    private Document request;
    /**
     * The response XML document
     */
    private Document response;
    /**
     * The sessionId representing the current session.
     */
    private int sessionId;
    /**
     * The name of the parser to use
     */
    private String parserName;
    /**
     * The root element.
     */
    private Element rootElement;
    /**
     * The request header.
     */
    private Element requestHeader;

    /**
     * Default constructor.
     */
    public AbstractAutoViewClient() {
    }

    /**
     * Uses the specified session when building the markup.
     * @param sessionId The specified Session identifier.
     */
    public AbstractAutoViewClient(int sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Used by subclasses.
     * Builds the request header.
     */
    public void buildRequestHeader() throws ParserConfigurationException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        request = db.newDocument();
        response = null;
        rootElement = request.createElement(AUTOVIEW_TAG);
        request.appendChild(rootElement);
        requestHeader = request.createElement(REQUESTHEADER_TAG);
        rootElement.appendChild(requestHeader);

        Element requestFrom = request.createElement(FROM_TAG);
        Text requestFromText = request.createTextNode("AutoView Java Client");
        requestFrom.appendChild(requestFromText);

        Element requestTo = request.createElement(TO_TAG);
        Text requestToText = request.createTextNode("Auto Server");
        requestTo.appendChild(requestToText);


        DateFormat autoViewDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        DateFormat autoViewTimeFormat = new SimpleDateFormat("HH:mm:ss");
        Calendar now = new GregorianCalendar();

        Element requestDate = request.createElement(DATE_TAG);
        Text requestDateText = request.createTextNode(autoViewDateFormat.format(now.getTime()));
        requestDate.appendChild(requestDateText);

        Element requestTime = request.createElement(TIME_TAG);
        Text requestTimeText = request.createTextNode(autoViewTimeFormat.format(now.getTime()));
        requestTime.appendChild(requestTimeText);

        Element fromIpAddress = request.createElement(IP_ADDRESS_FROM_TAG);
        Text fromIpAddressText = request.createTextNode(ApplicationInfo.getInstance().getLocalIpAddress());
        fromIpAddress.appendChild(fromIpAddressText);

        Element portEl = request.createElement(PORT);
        Text portText = request.createTextNode(Integer.toString(ApplicationInfo.getInstance().getPort()));
        portEl.appendChild(portText);

        Element toIpAddress = request.createElement(IP_ADDRESS_TO_TAG);
        Text toIpAddressNode = request.createTextNode(ApplicationInfo.getInstance().getServerIpAddress());
        toIpAddress.appendChild(toIpAddressNode);

        Element userName = request.createElement(USER_NAME_TAG);
        Text userNameText = request.createTextNode(ApplicationInfo.getInstance().getUserLogon());
        userName.appendChild(userNameText);

        requestHeader.appendChild(requestFrom);
        requestHeader.appendChild(requestTo);
        requestHeader.appendChild(requestDate);
        requestHeader.appendChild(requestTime);
        requestHeader.appendChild(fromIpAddress);
        requestHeader.appendChild(portEl);
        requestHeader.appendChild(toIpAddress);
        requestHeader.appendChild(userName);
        // Build session nodes for COMPANY, BRANCH and WORKSHOP.
        if (sessionId > 0) {
            Element companyNo = request.createElement(COMPANY_NUMBER_TAG);
            Text companyNoText = request.createTextNode(Integer.toString(Session.getSession(sessionId).getCompanyId()));
            companyNo.appendChild(companyNoText);

            Element branchNo = request.createElement(BRANCH_NUMBER_TAG);
            Text branchNoText = request.createTextNode(Integer.toString(Session.getSession(sessionId).getBranchId()));
            branchNo.appendChild(branchNoText);

            Element workshopNo = request.createElement(WORKSHOP_NUMBER_TAG);
            Text workshopNoText = request.createTextNode(Integer.toString(Session.getSession(sessionId).getWorkshopId()));
            workshopNo.appendChild(workshopNoText);

            requestHeader.appendChild(companyNo);
            requestHeader.appendChild(branchNo);
            requestHeader.appendChild(workshopNo);
        }

    }

    /**
     * @return The parser name.
     */
    public String getParserName() {
        return parserName;
    }

    /**
     * Sets parser name with the specified name.
     * @param parserName The specified name.
     */
    public void setParserName(String parserName) {
        Element parser = getRequest().createElement(PARSER_TAG);
        Text parserText = getRequest().createTextNode(parserName);
        parser.appendChild(parserText);
        getRequestHeader().appendChild(parser);

        this.parserName = parserName;

    }

    public abstract void buildRequest();

    /**
     * Sends the request and reads the response. The response is embedded in a StandardResponse container.
     * @return The StandardResponse container.
     */
    public StandardResponse sendRequest() {

        BufferedWriter socketOut = null;
        BufferedReader socketIn;
        Socket socket = null;


        try {
            socket = new Socket(ApplicationInfo.getInstance().getServerIpAddress(), 5000);

            socketOut = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            // Serialize the XML. Start.
            StringWriter stringWriter = new StringWriter();

            OutputFormat format = new OutputFormat(request);
            format.setLineSeparator("");
            format.setIndenting(false);
            XMLSerializer serializer = new XMLSerializer(stringWriter, format);

            serializer.serialize(request);

            String requestXml = stringWriter.getBuffer().toString();


            // Serialize the XML. End.
            socketOut.write(requestXml + "\u0000");
            socketOut.flush();

            socketIn = new BufferedReader(new InputStreamReader(socket.getInputStream()));

            StringBuffer dmsResponse = new StringBuffer();
            String line = "";
            while ((line = socketIn.readLine()) != null) {

                dmsResponse.append(line);
            }

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities in the server's response.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // No answer at all leaves the response null, which reads as no connection.
            if (dmsResponse.length() > 0) {
                response = db.parse(new ByteArrayInputStream(dmsResponse.subSequence(0, dmsResponse.length() - 1).toString().getBytes()));
            }

        } catch (SAXException ex) {
            Logger.getLogger("Systems Design").severe(ex.getLocalizedMessage());
        } catch (IOException ex) {
            Logger.getLogger("Systems Design").severe(ex.getLocalizedMessage());
        } catch (ParserConfigurationException ex) {
            Logger.getLogger("Systems Design").severe(ex.getLocalizedMessage());
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ex) {

                    ex.printStackTrace();
                }
            }
        }
        return new StandardResponse(getResponse());
    }

    /**
     * @return The request document.
     */
    public Document getRequest() {
        return request;
    }

    /**
     * @return The response document.
     */
    public Document getResponse() {
        return response;
    }

    /**
     * @return The root element.
     */
    public Element getRootElement() {
        return rootElement;
    }

    /**
     * @return The request header.
     */
    public Element getRequestHeader() {
        return requestHeader;
    }
}
