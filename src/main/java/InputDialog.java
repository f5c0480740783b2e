/*
 * Shows a text-entry Form over the current screen and hands the entered text to CommandQueue. open
 * builds a new instance, configures its TextField, stores the request's kind and swaps the display
 * to the form. toggleForm remembers the replaced screen and later restores it. commandAction
 * restores the screen on Cancel. On OK it checks kind 7 text with HttpClient.isValidKey, then
 * enqueues the text with its kind and sets kind to -1.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class InputDialog implements CommandListener
{
	private static InputDialog	instance;
	private boolean				ready		=	false;
	private Displayable			previous	=	null;
	private Form				form		=	null;
	private TextField			field		=	null;
	private Command				okCommand	=	null;
	private Command				cancelCommand=	null;
	private String				text		=	"";
	/**
	 * Static, so it always belongs to the latest open call; a negative kind enqueues nothing.
	 */
	private static int			kind;

	private InputDialog()
	{
		form			=	new Form("");
		field			=	new TextField("", "", 120, 0);
		field.setPreferredSize(form.getWidth(), form.getHeight());
		cancelCommand	=	new Command(Text.get(34), Command.CANCEL, 0);
		okCommand		=	new Command(Text.get(91), Command.OK, 0);
		form.append(field);
		form.addCommand(okCommand);
		form.addCommand(cancelCommand);
		form.setCommandListener(this);
		ready			=	true;
	}

	/**
	 * Switches the display between the form and the screen saved when the form was shown.
	 */
	private void toggleForm()
	{
		Displayable current	=	GameMidlet.display.getCurrent();

		if(current != form)
		{
			previous	=	current;

			if(form != null)
			{
				GameMidlet.display.setCurrent(form);
				return;
			}
		}
		else
		{
			if(previous != null)
				GameMidlet.display.setCurrent(previous);

			previous	=	null;
		}
	}

	public final void commandAction(Command cmnd, Displayable disp)
	{
		if(disp == form)
		{
			if(cmnd == cancelCommand)
				toggleForm();

			if(cmnd == okCommand)
			{
				String	str		=	field.getString();
				boolean	accept	=	true;

				switch(kind)
				{
					case 7:
						accept	=	HttpClient.isValidKey(str);
						break;
				}

				// Rejected text leaves the form open for another try.
				if(!accept)
					return;

				text	=	field.getString();
				toggleForm();
				String txt	=	text;

				if(kind >= 0)
					CommandQueue.enqueueText(kind, txt);

				kind	=	-1;
				field.setString("");
			}
		}
	}

	public final static void show(int titleId, String initialText, int itemKind, int maxLen, int constraints)
	{
		if(GameState.inputDisabled)
			return;

		// Passes 0 to open as constraints, whatever the caller gave.
		open(Text.get(titleId), initialText, itemKind, maxLen, 0);
	}

	public final static void open(String caption, String initialText, int kind, int maxLen, int constraints)
	{
		if(GameState.inputDisabled)
			return;

		// A call made while the form is already on screen is ignored.
		boolean shown	=	(instance != null) && (GameMidlet.display.getCurrent() == instance.form);

		if(shown)
			return;

		instance		=	new InputDialog();

		if(instance.ready)
		{
			if(caption != null)
			{
				instance.form.setTitle(caption);
				instance.field.setLabel(caption);
			}

			if(maxLen > 0)
				instance.field.setMaxSize(maxLen);

			if(constraints >= 0)
				instance.field.setConstraints(constraints);

			if(initialText != null)
				instance.field.setString(initialText);
		}

		InputDialog.kind	=	kind;
		instance.toggleForm();
	}
}
