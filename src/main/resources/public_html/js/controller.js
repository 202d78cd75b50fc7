// The controller of the application window, which creates one (controller = new Controller()).
function Controller()
{
}
