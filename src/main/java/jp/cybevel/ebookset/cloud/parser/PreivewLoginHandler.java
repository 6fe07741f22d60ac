package jp.cybevel.ebookset.cloud.parser;

/**
 * SAX handler for the preview login (check_login/...): the same reply and result as the agent
 * login. The class name is spelled as PreviewLoginTask uses it.
 */
public class PreivewLoginHandler extends LoginHandler
{
	public PreivewLoginHandler(String agent)
	{
		// Like the agent login, this also resets the login code to none before parsing.
		super(agent);
	}
}
