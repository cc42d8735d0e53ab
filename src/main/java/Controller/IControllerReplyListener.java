/*
 * Receives a request handed back by the controller after it is processed.
 */
package Controller;

public interface IControllerReplyListener
{
	void onControllerReply(CControllerRequest oControllerReply);
}
