/*
 * Holds one SSO call's outcome and fills it from the service's XML answer. parse reads the root
 * element's statusCode and serverErrorCode attributes and the first Message element. It then sets
 * errorCode from the success flag, so a failed status always becomes ServerError. Subclasses share
 * parseRoot and parse the same text again to read their own elements.
 */
package unnamed;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The result of an SSO call, read from the service's answer:
 * {@code <AuthResult statusCode="T|F" serverErrorCode="000000"><Message>..</Message>..</AuthResult>}.
 */
public class LogonResult {
    /**
     * These defaults describe a result that has not been parsed yet: no error codes, success false
     * and empty texts.
     */
    public SsoErrorCode errorCode = SsoErrorCode.NoError;
    public ResultCode resultCode = ResultCode.NoError;
    public boolean success;
    public String statusText = "";
    public String serverMessage = "";

    public void parse(String xml) {
        Element root = parseRoot(xml);
        statusText = root.getAttribute("statusCode");
        // SsoConfig.isSuccessStatus decides whether the flag means success.
        success = SsoConfig.getInstance().isSuccessStatus(statusText);
        // An absent attribute reads as "", which fromCode maps to NoError.
        resultCode = ResultCode.fromCode(root.getAttribute("serverErrorCode"));
        NodeList messages = root.getElementsByTagName("Message");
        // Without a Message element, serverMessage keeps its previous value.
        if (messages.getLength() > 0) serverMessage = messages.item(0).getTextContent();
        errorCode = success ? SsoErrorCode.NoError : SsoErrorCode.ServerError;
    }

    public static Element parseRoot(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            // Any parser or configuration failure becomes an unchecked SsoException with
            // InternalError, and the cause is dropped.
            throw new SsoException(SsoErrorCode.InternalError);
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public SsoErrorCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(SsoErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public void setResultCode(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public String getServerMessage() {
        return serverMessage;
    }

    public String getErrorMessage() {
        // Example: with no server message and errorCode ServerError, this returns "ServerError".
        return serverMessage.isEmpty() ? errorCode.name() : serverMessage;
    }

    /** The service's result code. */
    public String getDetail() {
        // String.valueOf calls ResultCode.toString, so this gives the 6-character code. It gives
        // "null" if resultCode was set to null.
        return String.valueOf(resultCode);
    }

    /** The service's status flag. */
    public String getStatusText() {
        return statusText;
    }
}
