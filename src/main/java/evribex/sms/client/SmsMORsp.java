package evribex.sms.client;

/**
 * Sms Mobile Originated Response
 */
public interface SmsMORsp extends SompRsp {

}
